/*
 * Holds the telephony-related dependencies for one subscription id. listen swaps the single
 * running listener, while networkOperator reads TelephonyManager and falls back to null. All
 * listener changes go through the synchronized listen, so two callers can't leave two listeners
 * running.
 */
package app.telephony

import android.content.ContentResolver
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.telephony.ServiceState
import android.telephony.TelephonyManager
import app.components.MeasurementComponents
import app.connectivity.SubscriptionIdProvider
import app.locator.AppProcessInfo
import app.locator.CellInfoRepository
import app.locator.DeviceSdk
import app.locator.PermissionChecker
import com.raltatia.sdk.data.telephony.ParentApplication
import com.raltatia.sdk.data.telephony.PhysicalChannelConfigMapper
import com.raltatia.sdk.data.telephony.TelephonyStateListener
import io.sentry.hints.i_2
import java.util.concurrent.Executor

// Telephony state of one subscription.
class TelephonyStateProvider(
    @JvmField val deviceSdk: DeviceSdk,
    @JvmField val appProcessInfo: AppProcessInfo,
    @JvmField val telephonyManager: TelephonyManager?,
    @JvmField val permissionChecker: PermissionChecker,
    @JvmField val subscriptionIdProvider: SubscriptionIdProvider,
    @JvmField val subscriptionTelephony: SubscriptionTelephony,
    @JvmField val networkStateRepository: Any?,
    @JvmField val components: MeasurementComponents,
    @JvmField val cellInfoRepository: CellInfoRepository,
    private val subscriptionId: Int,
    @JvmField val telephonyConfig: Any?,
    @JvmField val contentResolver: ContentResolver,
    @JvmField val packageManager: PackageManager,
    @JvmField val connectivityManager: ConnectivityManager
) {
    /**
     * Returns the id given to the constructor, which is separate from the one inside
     * subscriptionTelephony.
     */
    fun getSubscriptionId(): Int = subscriptionId

    /**
     * Null when there is no TelephonyManager.
     */
    fun networkOperator(): String? = telephonyManager?.networkOperator

    /**
     * Read and written only inside the synchronized listen.
     */
    private var listener: TelephonyStateListener? = null

    // Registers this subscription's telephony callbacks (null stops them) through i_2's listener factory;
    // each service state goes to the service-state updater before it is handed on.
    @Synchronized
    fun listen(onServiceState: ((ServiceState) -> Unit)?, onCallState: (Int) -> Unit) {
        // The old listener is stopped first, so at most one runs per provider; a call with null
        // only stops it.
        listener?.stop()
        listener = onServiceState?.let { handOn ->
            i_2.createTelephonyListener(telephonyManager, deviceSdk, permissionChecker, PhysicalChannelConfigMapper(), ParentApplication(), Executor { it.run() }, true).also {
                // When there is no serviceStateUpdater, the update is skipped but the state is
                // still passed on; call states go straight to onCallState.
                it.start({ state -> components.serviceStateUpdater?.update(state); handOn(state) }, onCallState)
            }
        }
    }

    // The data network's type, or 0 (unknown) without READ_PHONE_STATE.
    fun dataNetworkType(): Int = runCatching { telephonyManager?.dataNetworkType }.getOrNull() ?: 0
}
