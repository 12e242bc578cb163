/*
 * Packs a measurement into one immutable value. Four header fields are required: id, time, name
 * and androidSdk. Version and config tags follow, then one nullable section per data source.
 * Nested data classes group related readings, and separate top-level types hold the rest. Every
 * optional field defaults to null, so a collector can fill in only the sections it read. Generated
 * equals compares every section, so two items match only if all their readings do. Generated copy,
 * as in copy(wifi = null), changes one section and keeps the rest.
 */
package result

// One core measurement: the device, radio and network state at one moment; MetricsMapper flattens it.
data class CoreResultItem(
    val id: Long,
    val time: Long,
    val name: String,
    val androidSdk: Int,
    val androidSdkFull: String? = null,
    val androidVersion: String? = null,
    val appVersionCode: Int? = null,
    val clientVersionCode: Int? = null,
    val dcVersionCode: Int? = null,
    val dbVersionCode: Int? = null,
    val reportConfigRevision: Int? = null,
    val reportConfigId: Int? = null,
    val configHash: String? = null,
    val cohortId: String? = null,
    val networkConnectionType: Int? = null,
    val cellsInfo: String? = null,
    val status: Status? = null,
    val hopCount: Int? = null,
    val connectionInfo: ConnectionInfo? = null,
    val connectivitySettings: ConnectivitySettings? = null,
    val serviceState: ServiceState? = null,
    val permissions: Permissions? = null,
    val location: Location? = null,
    val locationSettings: LocationSettings? = null,
    val subscription: Subscription? = null,
    val telephony: Telephony? = null,
    val powerState: PowerState? = null,
    val experimental: String? = null,
    val wifi: Wifi? = null,
    val dhcp: Dhcp? = null,
    val networkCapabilities: NetworkCapabilitiesInfo? = null,
    val battery: Battery? = null,
    val gsmCell: GsmCell? = null,
    val lteCell: LteCell? = null,
    val cdmaCell: CdmaCell? = null,
    val wcdmaCell: WcdmaCell? = null,
    val sim: SimInfo? = null,
    val screen: Screen? = null,
    val esim: EsimInfo? = null,
    val signalStrength: SignalStrengthInfo? = null,
    val displayInfo: DisplayInfo? = null,
    val publicIp: PublicIpInfo? = null,
    val dataTraffic: DataTrafficDelta? = null,
    val physicalChannel: PhysicalChannelInfo? = null,
    val elapsedRealTime: Long? = null,
    val audioMode: Int? = null,
    val connection: ConnectionDelta? = null,
    val deviceMemory: DeviceMemoryInfo? = null,
    val light: LightSensorInfo? = null,
    val isConnected: Boolean? = null,
    val networkState: String? = null,
    val networkDetailedState: String? = null
) {
    // The one section whose field is non-nullable: a Status, when present, must state success or
    // failure explicitly, though the section itself may be null.
    data class Status(val successful: Boolean)

    // networkTypeId has no default, so every construction must pass it, even if only as null.
    data class ConnectionInfo(val networkTypeId: Int?)

    // Each switch is a nullable Boolean, so a setting that was never read (null) stays distinct
    // from one read as off (false).
    data class ConnectivitySettings(
        val dataEnabled: Boolean? = null, val preferredNetworkMode: Int? = null,
        val adaptiveConnectivityEnabled: Boolean? = null, val isAirplaneModeOn: Boolean? = null,
        val isTethering: Boolean? = null
    )

    // isManual and roaming must always be supplied; the rest is optional. stringValue,
    // cellBandwidths and networkRegistrationInfo are stored as plain strings and never parsed
    // here.
    data class ServiceState(
        val isManual: Boolean, val roaming: Boolean, val operatorAlphaLong: String? = null,
        val operatorNumeric: String? = null, val state: Int? = null, val isUsingCarrierAggregation: Boolean? = null,
        val stringValue: String? = null, val cellBandwidths: String? = null, val updateTime: Long? = null,
        val networkRegistrationInfo: String? = null
    )

    // Each permission's state: true granted, false denied, null unknown.
    data class Permissions(
        val readPhoneState: Boolean? = null, val readBasicPhoneState: Boolean? = null,
        val accessFineLocation: Boolean? = null, val accessCoarseLocation: Boolean? = null,
        val accessBackgroundLocation: Boolean? = null, val accessWifiState: Boolean? = null,
        val accessNetworkState: Boolean? = null, val receiveBootCompleted: Boolean? = null,
        val requestIgnoreBatteryOptimizations: Boolean? = null
    )

    // Coordinates and altitudes are Doubles, while accuracies and speed are Floats. altitude and
    // mslAltitudeMeters are separate fields, each with its own accuracy, and every field may be
    // null on its own.
    data class Location(
        val latitude: Double? = null, val longitude: Double? = null, val altitude: Double? = null,
        val accuracy: Float? = null, val age: Long? = null, val mockingEnabled: Boolean? = null,
        val speed: Float? = null, val time: Long? = null, val provider: String? = null,
        val mslAltitudeMeters: Double? = null, val mslAltitudeAccuracyMeters: Float? = null,
        val altitudeAccuracyMeters: Float? = null
    )

    // Like ConnectionInfo, its only field has no default and must be passed explicitly, with null
    // allowed.
    data class LocationSettings(val locationEnabled: Boolean?)

    // Keeps this subscription's id beside the default, active-data, data, voice and SMS ids, plus
    // per-role Boolean flags. mccMncList is a single string, not a list.
    data class Subscription(
        val activeCount: Int? = null, val activeCountMax: Int? = null, val carrierName: String? = null,
        val dataRoaming: Int? = null, val displayName: String? = null, val id: Int? = null,
        val isDataSim: Boolean? = null, val isDefaultSim: Boolean? = null, val isSmsSim: Boolean? = null,
        val isVoiceSim: Boolean? = null, val isActiveDataSim: Boolean? = null, val mccMncList: String? = null,
        val networkId: String? = null, val slotIndex: Int? = null, val cardId: Int? = null,
        val isEmbedded: Boolean? = null, val activeDataId: Int? = null, val defaultId: Int? = null,
        val defaultDataId: Int? = null, val defaultVoiceId: Int? = null, val defaultSmsId: Int? = null
    )

    // State values are raw Int codes. List-like data such as dnsServers, equivalentHomePlmns and
    // dataDisabledReasons is held as single strings. networkId and networkName sit beside their
    // Sim variants.
    data class Telephony(
        val callState: Int? = null, val dataActivity: Int? = null, val dataState: Int? = null,
        val isNetworkRoaming: Boolean? = null, val capabilitySlicingSupported: Boolean? = null,
        val networkId: String? = null, val networkIdSim: String? = null, val networkName: String? = null,
        val networkNameSim: String? = null, val networkTypeInt: Int? = null, val voiceNetworkTypeInt: Int? = null,
        val activeModemCount: Int? = null, val supportedModemCount: Int? = null, val isDataCapable: Boolean? = null,
        val isDataConnectionAllowed: Boolean? = null, val dataDisabledReasons: String? = null,
        val equivalentHomePlmns: String? = null, val isActiveNetworkMetered: Boolean? = null,
        val restrictBackgroundStatus: Int? = null, val dnsServers: String? = null,
        val premiumCapabilitiesAvailableForPurchase: String? = null, val isMobileDataEnabledByUser: Boolean? = null,
        val subscriptionId: Int? = null
    )

    // Every flag is optional. appStandbyBucket is kept as the raw Int it was read as, with no
    // mapping to a name.
    data class PowerState(
        val isAppInactive: Boolean? = null, val foregroundAppProcess: Boolean? = null, val isDeviceIdle: Boolean? = null,
        val isDeviceLightIdle: Boolean? = null, val isExemptFromLowPowerStandby: Boolean? = null,
        val isAllowedInLowPowerStandbyReasonTpsa: Boolean? = null, val isLowPowerStandbyEnabled: Boolean? = null,
        val isPowerSaveMode: Boolean? = null, val appStandbyBucket: Int? = null,
        val isIgnoringBatteryOptimizations: Boolean? = null
    )

    // The widest section: link readings, the last-seen bssid and ssid with a timestamp, and
    // adapter support flags, all optional. freq and fq are distinct fields, and nothing here
    // reconciles them.
    data class Wifi(
        val bssid: String? = null, val freq: Int? = null, val ssid: String? = null, val hiddenSsid: Boolean? = null,
        val linkSpeed: Int? = null, val rssi: Int? = null, val ip: String? = null, val supplicantState: String? = null,
        val capabilities: String? = null, val centerFreq0: Int? = null, val centerFreq1: Int? = null,
        val channelWidth: Int? = null, val fq: Int? = null, val is80211mc: Boolean? = null,
        val isPasspoint: Boolean? = null, val level: Int? = null, val operatorName: String? = null,
        val venueName: String? = null, val scanAge: Long? = null, val wifiOn: Boolean? = null, val standard: Int? = null,
        val subscriptionId: Int? = null, val txLinkSpeedMbps: Int? = null, val rxLinkSpeedMbps: Int? = null,
        val provisionerCarrierName: String? = null, val currentSecurityType: Int? = null, val infoString: String? = null,
        val obtainingIpAddressDuration: Long? = null, val authenticationDuration: Long? = null,
        val passpointUniqueId: String? = null, val lastBssid: String? = null, val lastBssidTimestamp: Long? = null,
        val lastSsid: String? = null, val isAggressiveRoamingModeSupported: Boolean? = null,
        val isD2dSupportedWhenInfraStaDisabled: Boolean? = null, val isWepSupported: Boolean? = null,
        val isWpaPersonalSupported: Boolean? = null, val is80211azNtbResponder: Boolean? = null,
        val isTwtResponder: Boolean? = null
    )

    // Addresses are kept as strings exactly as supplied; only leaseDuration is numeric.
    data class Dhcp(
        val dns1: String? = null, val dns2: String? = null, val gateway: String? = null, val ip: String? = null,
        val leaseDuration: Int? = null, val netmask: String? = null, val serverAddress: String? = null
    )

    // level and scale are stored apart, and no percentage is computed here; with level 45 and
    // scale 90, a reader would derive 50 itself. energyCounter alone is a Long.
    data class Battery(
        val level: Int? = null, val scale: Int? = null, val health: Int? = null, val plugged: Int? = null,
        val status: Int? = null, val technology: String? = null, val temperature: Int? = null, val voltage: Int? = null,
        val present: Boolean? = null, val currentAverage: Int? = null, val currentNow: Int? = null,
        val chargeCounter: Int? = null, val energyCounter: Long? = null, val chargingCycleCount: Int? = null
    )

    // mcc and mnc are Strings, so a code such as "001" keeps its leading zeros, while cid, lac and
    // the signal values are Ints.
    data class GsmCell(
        val cid: Int? = null, val lac: Int? = null, val mcc: String? = null, val mnc: String? = null, val arfcn: Int? = null,
        val bsic: Int? = null, val asu: Int? = null, val dbm: Int? = null, val level: Int? = null
    )

    // Follows the GsmCell layout with String mcc and mnc, adding rsrq, rssnr, timingAdvance and
    // connectionStatus as raw Ints.
    data class LteCell(
        val ci: Int? = null, val pci: Int? = null, val tac: Int? = null, val mcc: String? = null, val mnc: String? = null,
        val earfcn: Int? = null, val asu: Int? = null, val rsrq: Int? = null, val rssnr: Int? = null, val dbm: Int? = null,
        val level: Int? = null, val timingAdvance: Int? = null, val connectionStatus: Int? = null
    )

    // Unlike Location, latitude and longitude here are Ints, and there is no mcc or mnc. The evdo
    // fields sit beside the plain ones.
    data class CdmaCell(
        val bsid: Int? = null, val systemId: Int? = null, val networkId: Int? = null, val latitude: Int? = null,
        val longitude: Int? = null, val asu: Int? = null, val dbm: Int? = null, val ecio: Int? = null,
        val level: Int? = null, val evdoDbm: Int? = null, val evdoEcio: Int? = null, val evdoLevel: Int? = null,
        val evdoSnr: Int? = null
    )

    // Mirrors GsmCell, with psc and uarfcn in place of bsic and arfcn.
    data class WcdmaCell(
        val cid: Int? = null, val lac: Int? = null, val mcc: String? = null, val mnc: String? = null, val psc: Int? = null,
        val uarfcn: Int? = null, val asu: Int? = null, val dbm: Int? = null, val level: Int? = null
    )

    // Two independent flags; either may be null, so isLocked can be recorded without an isOn
    // reading.
    data class Screen(val isOn: Boolean? = null, val isLocked: Boolean? = null)

    // Both network types are raw Ints, stored together with the updateTime they were read at.
    data class DisplayInfo(val networkType: Int? = null, val overrideNetworkType: Int? = null, val updateTime: Long? = null)
}
