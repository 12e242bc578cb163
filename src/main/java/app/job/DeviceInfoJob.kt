package app.job

import app.config.JobFactory
import app.connection.ConnectionRepository
import app.dependency.DependenciesChecker
import app.jobs.JobIdFactory
import app.locator.AppBucketReader
import app.locator.AppProcessInfo
import app.locator.DeviceIpRepository
import app.locator.DeviceSdk
import app.locator.PermissionChecker
import app.media.Media3VersionChecker
import app.persistence.ResultsStore
import app.player.ExoPlayerVersionChecker
import app.time.Clock

// The SDK's environment: versions, player libraries, standby bucket and local IP.
class DeviceInfoJob(
    appProcessInfo: AppProcessInfo, deviceSdk: DeviceSdk, sdkVersionCode: Int, clock: Clock, telephonyFactory: JobFactory,
    permissionChecker: PermissionChecker, sdkDependenciesChecker: DependenciesChecker, appBucketReader: AppBucketReader,
    exoPlayerVersionChecker: ExoPlayerVersionChecker, deviceIpRepository: DeviceIpRepository,
    connectionRepository: ConnectionRepository, media3VersionChecker: Media3VersionChecker, resultsStore: ResultsStore,
    jobResultHandler: JobIdFactory, taskName: String
) : SimpleJob(JobType.SCHEDULER_INFO, taskName, {
    json(
        "ANDROID_SDK" to deviceSdk.sdkInt,
        "SDK_GENERATION" to sdkVersionCode,
        "EXOPLAYER_VERSION" to ExoPlayerVersionChecker.getExoPlayerVersion(),
        "EXOPLAYER_DASH_INFERRED_VERSION" to exoPlayerVersionChecker.getDashVersion(),
        "APP_STANDBY_BUCKET" to appBucketReader.bucket(),
        "FOREGROUND_APP_PROCESS" to appProcessInfo.isForeground(),
        "DHCP_IP" to deviceIpRepository.localIp(),
        "NETWORK_TYPE_INT" to connectionRepository.getNetworkType()
    )
})
