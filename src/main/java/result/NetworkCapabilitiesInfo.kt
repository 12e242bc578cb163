/*
 * Records a network's capabilities as one nullable Boolean per capability or transport, plus up
 * and down bandwidth in kbps and the raw capabilities string. Several flags are phrased in the
 * negative, such as isNotMetered, isNotRoaming and isNotVpn, so true there means the condition is
 * absent. Null means the flag was not filled in, which differs from false. Nothing is derived
 * between fields, so isTransportVpn and isNotVpn are stored independently.
 */
package result

data class NetworkCapabilitiesInfo(
    val isCaptivePortal: Boolean? = null, val isCbsAvailable: Boolean? = null, val isDunAvailable: Boolean? = null,
    val isEimsAvailable: Boolean? = null, val isForegroundApps: Boolean? = null, val isFotaAvailable: Boolean? = null,
    val isIaAvailable: Boolean? = null, val isImsAvailable: Boolean? = null, val isInternetAvailable: Boolean? = null,
    val isMmsAvailable: Boolean? = null, val isRcsAvailable: Boolean? = null, val isSuplAvailable: Boolean? = null,
    val isWifiP2pAvailable: Boolean? = null, val isXcapAvailable: Boolean? = null, val isNotCongested: Boolean? = null,
    val isNotMetered: Boolean? = null, val isNotRestricted: Boolean? = null, val isNotRoaming: Boolean? = null,
    val isNotSuspended: Boolean? = null, val isNotVpn: Boolean? = null, val isTrusted: Boolean? = null,
    val isValidated: Boolean? = null, val isTransportBluetooth: Boolean? = null, val isTransportCellular: Boolean? = null,
    val isTransportEthernet: Boolean? = null, val isTransportLowpan: Boolean? = null, val isTransportVpn: Boolean? = null,
    val isTransportWifi: Boolean? = null, val isTransportWifiAware: Boolean? = null,
    val upstreamBandwidthKbps: Int? = null, val downstreamBandwidthKbps: Int? = null,
    val isNetworkEnterprise: Boolean? = null, val isConnectedToHeadUnit: Boolean? = null,
    val capabilities: String? = null, val isLocalNetwork: Boolean? = null, val isSatellite: Boolean? = null
)
