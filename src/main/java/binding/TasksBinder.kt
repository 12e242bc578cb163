/*
 * A Binder that is its own IInterface and returns itself from asBinder.
 */
package binding

import android.os.Binder
import android.os.IBinder
import android.os.IInterface

class TasksBinder : Binder(), IInterface {
    override fun asBinder(): IBinder = this
}
