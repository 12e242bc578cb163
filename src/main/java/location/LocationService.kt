/*
 * Builds request parcels headed by the interface descriptor and sends them one-way, with no reply
 * parcel.
 */
package location

import android.os.IBinder
import android.os.Parcel

// The location service's binder: d() starts a request parcel, I() sends it as the given call.
class LocationService(private val remote: IBinder, private val descriptor: String) {
    fun d(): Parcel = Parcel.obtain().also { it.writeInterfaceToken(descriptor) }

    fun I(code: Int, parcel: Parcel) {
        try {
            remote.transact(code, parcel, null, IBinder.FLAG_ONEWAY)
        } finally {
            // The parcel is recycled after sending, even when the send fails, so callers must not
            // reuse it.
            parcel.recycle()
        }
    }
}
