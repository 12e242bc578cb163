/*
 * Builds one CoreResult snapshot of device and network state each time the job runs. The work
 * lambda, run by SimpleJob, reads the injected readers in one pass and wraps a single
 * CoreResultItem in the result, taking jobId and taskId from the job itself through the SimpleJob
 * receiver. An exception from any reader or from the service-state cast ends the run with onError
 * and no partial result, because SimpleJob catches it before any result is sent.
 */
package app.job

import android.content.Context
import android.media.AudioManager
import android.os.PowerManager
import app.connection.ConnectionRepository
import app.connectivity.SubscriptionIdProvider
import app.datasource.ComponentProvider
import app.datasource.DeviceStateRepository
import app.datasource.WifiScanInfoRepository
import app.dependency.DependenciesChecker
import app.jobs.JobIdFactory
import app.locator.AppBucketReader
import app.locator.AppProcessInfo
import app.locator.ConnectivityMonitor
import app.locator.DataUsageReader
import app.locator.DeviceSdk
import app.locator.JobResultsStore
import app.locator.LocationSettingsRepository
import app.locator.PermissionChecker
import app.locator.TelephonySubscriptions
import app.locator.TelephonyManagerProvider
import app.network.EncoderParams
import app.persistence.ResultsStore
import app.repository.SensorReader
import app.time.Clock
import app.usage.DataUsageCollector
import com.google.android.gms.internal.measurement.b_2
import com.raltatia.sdk.common.measurements.base.ServiceStateUpdater
import io.sentry.internal.debugmeta.c_2
import location.LocationRepository
import result.CoreResultItem
import result.DataTrafficDelta
import results.CoreResult

// The device and network state at run time.
class CoreJob(
    deviceSdk: DeviceSdk, appProcessInfo: AppProcessInfo, locationRepository: LocationRepository,
    networkStateRepository: EncoderParams, subscriptionIdProvider: SubscriptionIdProvider,
    telephonyManagerProvider: TelephonyManagerProvider, telephonySubscriptions: TelephonySubscriptions,
    telephonyFactory: app.config.JobFactory, permissionChecker: PermissionChecker, deviceSettings: b_2, sdkVersionCode: Int,
    appBucketReader: AppBucketReader, fiveGFieldCollectorFactory: c_2, wifiResultsReader: WifiScanInfoRepository,
    dhcpStatus: b_2, clock: Clock, networkCapability: ComponentProvider, batteryStatus: ComponentProvider,
    locationSettingsRepository: LocationSettingsRepository, jobResultsHistory: JobResultsStore, euiccInfo: ComponentProvider?,
    resultsStore: ResultsStore, dataUsageCollector: DataUsageCollector, networkRegistrationInfoJson: DependenciesChecker,
    audioManager: AudioManager, connectionRepository: ConnectionRepository, powerStatus: PowerManager,
    networkCapabilitiesReader: ConnectivityMonitor, context: Context, sensorReader: SensorReader,
    deviceWifiRepository: DeviceStateRepository, dataUsageReader: DataUsageReader, jobResultHandler: JobIdFactory, taskName: String
) : SimpleJob(JobType.CORE, taskName, {
    /**
     * Read once from the system clock, so the CoreResult and its single item carry the same
     * timestamp in milliseconds.
     */
    val now = System.currentTimeMillis()
    /**
     * Read once into a local so latitude and longitude come from the same fix even if the
     * repository updates meanwhile; when it is null, the item's location is null rather than
     * zeros.
     */
    val location = locationRepository.lastLocation
    /**
     * Arguments are evaluated in the order written, so the readers are queried in that order.
     * Subscription id, battery level, power-save, standby bucket, foreground state and location
     * setting go into nested records. serviceState casts the locator's updater to
     * ServiceStateUpdater before recording it, so an updater of another type throws
     * ClassCastException. dataTraffic carries only cellular received bytes.
     */
    CoreResult(jobId, taskId, taskName, "CORE", now, listOf(CoreResultItem(
        jobId, now, taskName, deviceSdk.sdkInt, clientVersionCode = sdkVersionCode,
        networkConnectionType = connectionRepository.getNetworkType(), isConnected = networkCapabilitiesReader.isConnected(),
        telephony = CoreResultItem.Telephony(subscriptionId = subscriptionIdProvider.defaultSubscriptionId()),
        battery = CoreResultItem.Battery(level = batteryStatus.batteryLevel()),
        powerState = CoreResultItem.PowerState(isPowerSaveMode = powerStatus.isPowerSaveMode,
            appStandbyBucket = appBucketReader.bucket(), foregroundAppProcess = appProcessInfo.isForeground()),
        audioMode = audioManager.mode,
        serviceState = (telephonyFactory.serviceLocator.telephonyUpdaters().serviceStateUpdater as ServiceStateUpdater).record(),
        locationSettings = CoreResultItem.LocationSettings(locationSettingsRepository.isLocationEnabled()),
        location = location?.let { CoreResultItem.Location(latitude = it.latitude, longitude = it.longitude) },
        dataTraffic = DataTrafficDelta(totalRxBytesCell = dataUsageReader.cellRxBytes())
    )))
})
