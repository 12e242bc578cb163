/*
 * A Binder carrying an untyped status and a completion source for a void task.
 */
package location

import android.os.Binder
import com.google.android.gms.tasks.TaskCompletionSource

class StatusCallback(@JvmField val status: Any?, @JvmField val source: TaskCompletionSource<Void?>) : Binder()
