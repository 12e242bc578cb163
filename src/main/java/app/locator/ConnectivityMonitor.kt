/*
 * Reads the active network from ConnectivityManager. With no manager or no active network,
 * isConnected gives false and networkType gives -1.
 */
package app.locator

import android.net.ConnectivityManager

class ConnectivityMonitor(@JvmField val connectivityManager: ConnectivityManager?) {
    @Suppress("DEPRECATION")
    fun isConnected(): Boolean = connectivityManager?.activeNetworkInfo?.isConnected == true

    @Suppress("DEPRECATION")
    fun networkType(): Int = connectivityManager?.activeNetworkInfo?.type ?: -1
}
