/*
 * Each run returns one Media3Record, which SimpleJob passes to the listener or, when any reader
 * throws, replaces with onError. The ExoPlayer and Media3 versions come from static calls on their
 * checker classes, while the DASH inferred version goes through the injected
 * ExoPlayerVersionChecker instance.
 */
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
import result.Media3Record

// The SDK's environment: versions, player libraries, roaming and standby bucket.
class DeviceInfoJob(
    appProcessInfo: AppProcessInfo, deviceSdk: DeviceSdk, sdkVersionCode: Int, clock: Clock, telephonyFactory: JobFactory,
    permissionChecker: PermissionChecker, sdkDependenciesChecker: DependenciesChecker, appBucketReader: AppBucketReader,
    exoPlayerVersionChecker: ExoPlayerVersionChecker, deviceIpRepository: DeviceIpRepository,
    connectionRepository: ConnectionRepository, media3VersionChecker: Media3VersionChecker, resultsStore: ResultsStore,
    jobResultHandler: JobIdFactory, taskName: String
) : SimpleJob(JobType.SCHEDULER_INFO, taskName, {
    /**
     * Timestamped from the system clock when the record is built; roaming is passed by position as
     * the sixth argument and the later fields by name, so only the named ones keep their match if
     * the record's parameters are reordered.
     */
    Media3Record(
        jobId, taskId, taskName, "SCHEDULER_INFO", System.currentTimeMillis(), connectionRepository.isRoaming(),
        androidSdk = deviceSdk.sdkInt, clientVersionCode = sdkVersionCode,
        exoplayerVersion = ExoPlayerVersionChecker.getExoPlayerVersion(),
        exoplayerDashInferredVersion = exoPlayerVersionChecker.getDashVersion(),
        appStandbyBucket = appBucketReader.bucket(), media3Version = Media3VersionChecker.getMedia3Version()
    )
})
