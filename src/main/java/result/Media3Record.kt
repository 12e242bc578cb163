/*
 * Flattens one result into a single JobResult row. It holds identity fields, version and config
 * tags, one flag per permission, the detected player libraries with their versions, and connection
 * details. Only id, taskId, name, jobType, time and networkRoaming are required; everything else
 * defaults to null. The JobResult members taskName and timestamp are not stored twice but read
 * through name and time.
 */
package result

import jobs.JobResult

// The SDK-info result: app and SDK versions, permissions and the media libraries present.
data class Media3Record(
    override val id: Long,
    override val taskId: Long,
    val name: String,
    override val jobType: String,
    val time: Long,
    val networkRoaming: Boolean,
    val cohortId: String? = null,
    val appVersionCode: Int? = null,
    val dcVersionCode: Int? = null,
    val dbVersionCode: Int? = null,
    val androidVersion: String? = null,
    val androidSdk: Int? = null,
    val androidSdkFull: String? = null,
    val clientVersionCode: Int? = null,
    val reportConfigRevision: Int? = null,
    val reportConfigId: Int? = null,
    val configHash: String? = null,
    val readPhoneState: Boolean? = null,
    val readBasicPhoneState: Boolean? = null,
    val accessFineLocation: Boolean? = null,
    val accessCoarseLocation: Boolean? = null,
    val accessBackgroundLocation: Boolean? = null,
    val accessWifiState: Boolean? = null,
    val accessNetworkState: Boolean? = null,
    val receiveBootCompleted: Boolean? = null,
    val requestIgnoreBatteryOptimizations: Boolean? = null,
    val exoplayerVersion: String? = null,
    val exoplayerDashAvailable: Boolean? = null,
    val exoplayerDashInferredVersion: String? = null,
    val exoplayerHlsAvailable: Boolean? = null,
    val exoplayerHlsInferredVersion: String? = null,
    val kotlinVersion: String? = null,
    val androidMinSdk: Int? = null,
    val appStandbyBucket: Int? = null,
    val sdkDataUsageInfo: String? = null,
    val connection: ConnectionDelta? = null,
    val accessPointName: String? = null,
    val simCarrierId: Int? = null,
    val media3Version: String? = null,
    val media3DashAvailable: Boolean? = null,
    val media3HlsAvailable: Boolean? = null,
    val lastPublicIps: String? = null
) : JobResult {
    // Reads name, so copy(name = "x") also changes taskName.
    override val taskName: String get() = name
    // Likewise, timestamp always equals time.
    override val timestamp: Long get() = time
}
