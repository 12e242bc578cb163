/*
 * Builds the STATUS job. Its work lambda returns one JSON object with four values: the current
 * network type, whether this process runs in the foreground, the device's SDK level and the
 * sdkVersionCode passed in.
 */
package app.job

import app.connection.ConnectionRepository
import app.jobs.JobIdFactory
import app.locator.AppProcessInfo
import app.locator.DeviceSdk
import app.time.Clock

class StatusJob(
    clock: Clock, connectionRepository: ConnectionRepository, jobResultHandler: JobIdFactory, appProcessInfo: AppProcessInfo,
    deviceSdk: DeviceSdk, sdkVersionCode: Int, taskName: String
) : SimpleJob(JobType.STATUS, taskName, {
    json("NETWORK_TYPE_INT" to connectionRepository.getNetworkType(), "FOREGROUND_APP_PROCESS" to appProcessInfo.isForeground(),
        "ANDROID_SDK" to deviceSdk.sdkInt, "SDK_GENERATION" to sdkVersionCode)
})
