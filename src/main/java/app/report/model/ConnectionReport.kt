package app.report.model

import result.CoreResultItem

// One connection as reported: versions and config, where it was, and the Wi-Fi it used.
data class ConnectionReport(
    val id: Long,
    val time: Long,
    val name: String,
    val appVersionCode: Int? = null,
    val dcVersionCode: Int? = null,
    val dbVersionCode: Int? = null,
    val androidVersion: String? = null,
    val androidSdk: Int? = null,
    val androidSdkFull: String? = null,
    val clientVersionCode: Int? = null,
    val cohortId: String? = null,
    val reportConfigRevision: Int? = null,
    val reportConfigId: Int? = null,
    val configHash: String? = null,
    val connectionId: String? = null,
    val connectionStartTime: Long? = null,
    val location: CoreResultItem.Location? = null,
    val wifiBssid: String? = null,
    val wifiSsid: String? = null,
    val wifiRssi: Int? = null,
    val wifiFrequency: Int? = null,
    val wifiCapabilities: String? = null,
    val wifiChannelWidth: Int? = null,
    val wifiStandard: Int? = null,
    val wifiInformationElements: String? = null
)
