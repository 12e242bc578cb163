package app.telephony

import android.content.ContentResolver
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import app.components.MeasurementComponents
import app.connectivity.SubscriptionIdProvider
import app.locator.AppProcessInfo
import app.locator.CellInfoRepository
import app.locator.DeviceSdk
import app.locator.PermissionChecker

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
    fun getSubscriptionId(): Int = subscriptionId

    fun networkOperator(): String? = telephonyManager?.networkOperator
}
