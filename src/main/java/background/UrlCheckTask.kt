/*
 * On the AsyncTask background thread, takes the host of the URL in the first parameter and
 * resolves it to an IP address. A malformed URL or a failed lookup turns that value into null, and
 * without a host no lookup is made.
 */
package background

import android.os.AsyncTask
import callbacks.PlayerCallback
import java.lang.ref.WeakReference
import java.net.InetAddress
import java.net.URL

// Looks up the video URL's host and IP address and hands them to the player callback.
@Suppress("DEPRECATION")
class UrlCheckTask(private val kind: Int) : AsyncTask<String, Void, Unit>() {
    @JvmField
    var callbackReference: WeakReference<PlayerCallback>? = null

    @Deprecated("Deprecated in Java")
    override fun doInBackground(vararg params: String) {
        val host = try {
            URL(params[0]).host
        } catch (e: Exception) {
            null
        }
        val ip = try {
            host?.let { InetAddress.getByName(it).hostAddress }
        } catch (e: Exception) {
            null
        }
        // The callback is held weakly, so one that was never set or is already collected is
        // skipped.
        callbackReference?.get()?.onUrlChecked(host, ip)
    }
}
