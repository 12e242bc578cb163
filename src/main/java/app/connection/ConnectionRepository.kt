/*
 * Reads the active network from ConnectivityManager on every call, with no caching, through the
 * deprecated NetworkInfo API.
 */
package app.connection

import android.content.Context
import android.net.ConnectivityManager

// The device's current connection: its ConnectivityManager network type (-1 when none) and roaming.
open class ConnectionRepository(private val context: Context) {
    @Suppress("DEPRECATION")
    open fun getNetworkType(): Int {
        // A missing service or no active network both give -1; otherwise the result is a
        // ConnectivityManager TYPE_ constant such as TYPE_WIFI.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.type ?: -1
    }

    /**
     * Returns false when there is no service or no active network.
     */
    @Suppress("DEPRECATION")
    open fun isRoaming(): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.activeNetworkInfo?.isRoaming == true
}
