/*
 * Reads the connection type through the deprecated NetworkInfo API. The class and method are open,
 * so a subclass can override the reading.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager

// The device's network state: the active connection's ConnectivityManager type, -1 when none.
open class EncoderParams(private val context: Context) {
    @Suppress("DEPRECATION")
    open fun getConnectionType(): Int {
        // A missing service and a missing active network both give -1, as when nothing is
        // connected.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.type ?: -1
    }
}
