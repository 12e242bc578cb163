/*
 * Groups a context, a coroutine dispatcher and a NetworkStateMonitor as fields; it declares no
 * methods.
 */
package app.network.state

import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher

class NetworkInfoReader(
    @JvmField val context: Context,
    @JvmField val dispatcher: CoroutineDispatcher,
    @JvmField val networkStateMonitor: NetworkStateMonitor
)
