/*
 * Turns three kinds of collected records into key-value payloads, chosen by the mode fixed at
 * construction: a metrics item and a Media3 record each become a HashMap with string keys, and an
 * upload input becomes an org.json JSONObject. The public map call casts its untyped input to the
 * type its mode expects and passes it to one builder, so an input of the wrong type throws instead
 * of returning. Permission values in every mode go through the injected permissionUploadMapper.
 * Many optional values are written through MapFiller or JsonUtils helpers rather than a direct
 * put. The metrics builder hands grouped sections to HashMap extension helpers that write into the
 * same map, so a key written later replaces an earlier one with the same name.
 */
package app.report.mapping

import app.location.mapper.Mapper
import measurement.DeviceUploadInput
import result.ConnectionDelta
import result.CoreResultItem
import result.DataTrafficDelta
import result.DeviceMemoryInfo
import result.EsimInfo
import result.LightSensorInfo
import result.Media3Record
import result.NetworkCapabilitiesInfo
import result.PhysicalChannelInfo
import result.PublicIpInfo
import result.SignalStrengthInfo
import result.SimInfo
import util.MapFiller
import json.JsonUtils
import org.json.JSONObject

/**
 * Converts SDK-native result models to API-compatible maps.
 *
 * Three modes:
 * - [MODE_METRICS] CoreResultItem     -> HashMap
 * - [MODE_MEDIA3]  Media3Record       -> HashMap
 * - [MODE_UPLOAD] (and any other mode) DeviceUploadInput -> org.json.JSONObject
 */
class MetricsMapper(
    val permissionUploadMapper: Mapper,
    val mode: Int
) : Mapper {

    /**
     * Dispatches on mode, which is set once in the constructor, so one instance always produces
     * the same output type. Every mode other than 0 and 1, MODE_UPLOAD among them, falls through
     * to the upload builder. The casts are not checked against the mode: a null input, or an
     * object of another class, throws at the cast rather than yielding an empty result.
     */
    override fun map(input: Any?): Any = when (mode) {
        // Mode 0 returns a mutable HashMap. The declared return type Any does not say whether the
        // caller gets a map or a JSONObject, so callers must know which mode they built.
        MODE_METRICS -> buildMetricsMap(input as CoreResultItem)
        // Mode 1 builds the Media3 map. It reuses the identity, version and permission key names
        // of the metrics map but takes its values from Media3Record.
        MODE_MEDIA3 -> buildMedia3Map(input as Media3Record)
        else        -> buildUploadJson(input as DeviceUploadInput)
    }

    // -------------------------------------------------------------------------
    // MODE_UPLOAD
    // -------------------------------------------------------------------------

    private fun buildUploadJson(u: DeviceUploadInput): JSONObject = JSONObject().apply {
        // Device identity
        put("MODEL", u.model)
        // Plain put is used for the fields this object always carries, while the optional groups
        // below go through JsonUtils.putOptional.
        put("MANUFACTURER", u.manufacturer)
        put("TOS_APP_VERSION_CODE", u.tosAppVersionCode)
        put("PHONE_TYPE", u.phoneType)
        put("TOS_TIME", u.tosTime)
        put("CLIENT_CODE", u.clientCode)
        put("DEVICE_ID_TIME", u.deviceIdTime)
        put("PACKAGE_NAME", u.packageName)

        // Installed SDKs
        put("INSTALLED_SDK_PACKAGES", u.installedSdkPackages.toString())
        // The count and the string form both come from the same collection, read in the same call,
        // so the two stay consistent within one object; with two packages, INSTALLED_SDKS is 2.
        put("INSTALLED_SDKS", u.installedSdkPackages.size)
        put("ANDROID_TARGET_SDK", u.androidTargetSdk)

        // Optional
        JsonUtils.putOptional(this, "MANUFACTURER_CODE", u.manufacturerCode)
        // The network identifiers go through JsonUtils.putOptional, so whether they appear depends
        // on that helper's handling of each value; the identity keys above are always set.
        JsonUtils.putOptional(this, "TOS_NETWORK_ID", u.tosNetworkId)
        JsonUtils.putOptional(this, "TOS_NETWORK_ID_SIM", u.tosNetworkIdSim)
        JsonUtils.putOptional(this, "TYPE_ALLOCATION_CODE", u.typeAllocationCode)

        // Permissions (mapper result as Int)
        put("PM_READ_PHONE_STATE", (permissionUploadMapper.map(u.readPhoneState) as Number).toInt())
        // Unlike the two map builders, this builder casts each permission result to Number and
        // narrows it with toInt. permissionUploadMapper must therefore return a numeric value
        // here; anything else throws ClassCastException, and no JSONObject is returned. A Double
        // result is truncated by toInt, so 2.7 becomes 2.
        put("PM_READ_BASIC_PHONE_STATE", (permissionUploadMapper.map(u.readBasicPhoneState) as Number).toInt())
        put("PM_ACCESS_FINE_LOCATION", (permissionUploadMapper.map(u.accessFineLocation) as Number).toInt())
        put("PM_ACCESS_COARSE_LOCATION", (permissionUploadMapper.map(u.accessCoarseLocation) as Number).toInt())
        // All nine permission keys follow the same cast pattern, and their names match those in
        // both map builders; a new permission has to be added in all three places to keep the
        // payloads aligned.
        put("PM_ACCESS_BACKGROUND_LOCATION", (permissionUploadMapper.map(u.accessBackgroundLocation) as Number).toInt())
        put("PM_ACCESS_WIFI_STATE", (permissionUploadMapper.map(u.accessWifiState) as Number).toInt())
        put("PM_ACCESS_NETWORK_STATE", (permissionUploadMapper.map(u.accessNetworkState) as Number).toInt())
        put("PM_RECEIVE_BOOT_COMPLETED", (permissionUploadMapper.map(u.receiveBootCompleted) as Number).toInt())
        put("PM_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", (permissionUploadMapper.map(u.requestIgnoreBatteryOptimizations) as Number).toInt())

        // Feature flags
        put("IS_CORE_ENABLED", if (u.isCoreEnabled) 1 else 0)
        // These three flags are non-null Booleans here, so each key is always present as the
        // integer 1 or 0.
        put("IS_SPEED_CELL_ENABLED", if (u.isSpeedCellEnabled) 1 else 0)
        put("IS_SPEED_WIFI_ENABLED", if (u.isSpeedWifiEnabled) 1 else 0)

        // This field uses plain put even though the network fields around it are optional, so the
        // key is set on every call.
        put("TOS_GOOGLE_PLAY_SERVICES_VERSION", u.tosGooglePlayServicesVersion)
        JsonUtils.putOptional(this, "TOS_SB_NETWORK_ID", u.tosSbNetworkId)
        JsonUtils.putOptional(this, "TOS_NETWORK_NAME", u.tosNetworkName)
        JsonUtils.putOptional(this, "TOS_NETWORK_NAME_SIM", u.tosNetworkNameSim)

        // Location
        JsonUtils.putOptional(this, "TOS_LATITUDE", u.tosLatitude)
        // Latitude and longitude are added independently, so one can appear without the other; the
        // metrics map instead drops its whole location group unless both are present.
        JsonUtils.putOptional(this, "TOS_LONGITUDE", u.tosLongitude)

        // Other
        JsonUtils.putOptional(this, "PHONE_COUNT", u.phoneCount)
        // SDK_GENERATION, SDK_PROCESS and SDK_PID are fixed literals, not read from the input, so
        // every upload object carries the same values for them.
        put("SDK_GENERATION", 4)
        JsonUtils.putOptional(this, "SOC_MANUFACTURER", u.socManufacturer)
        JsonUtils.putOptional(this, "SOC_MODEL", u.socModel)

        JsonUtils.putOptional(this, "SKU", u.sku)
        JsonUtils.putOptional(this, "ODM_SKU", u.odmSku)
        JsonUtils.putOptional(this, "TAGS", u.tags)
        JsonUtils.putOptional(this, "DEVICE_RAM_TOTAL_BYTES", u.deviceRamTotalBytes)
        JsonUtils.putOptional(this, "DEVICE_STORAGE_TOTAL_BYTES", u.deviceStorageTotalBytes)
        JsonUtils.putOptional(this, "DEVICE_LANGUAGE", u.deviceLanguage)
        JsonUtils.putOptional(this, "DEVICE_COUNTRY_CODE", u.deviceCountryCode)
        JsonUtils.putOptional(this, "DEVICE_USER_AGENT", u.deviceUserAgent)
        JsonUtils.putOptional(this, "SCREEN_WIDTH_LANDSCAPE", u.screenWidthLandscape)
        JsonUtils.putOptional(this, "SCREEN_HEIGHT_LANDSCAPE", u.screenHeightLandscape)
        JsonUtils.putOptional(this, "HARDWARE", u.hardware)
        put("SDK_PROCESS", 0)
        put("SDK_PID", 16)
        JsonUtils.putOptional(this, "REGISTRATION_KEY", u.registrationKey)
        // SDK_PACKAGE_NAME is a fixed string passed through the string variant of the optional
        // helper. It does not follow u.packageName, which is sent separately as PACKAGE_NAME.
        JsonUtils.putOptionalString(this, "SDK_PACKAGE_NAME", "com.example.sdk")
        JsonUtils.putOptional(this, "TIMEZONE_OFFSET_MS", u.timezoneOffsetMs)
        // The time zone id goes through putOptionalString while the offset beside it goes through
        // putOptional, so the two may follow different rules for what counts as absent.
        JsonUtils.putOptionalString(this, "TIMEZONE_ID", u.timezoneId)
    }

    // -------------------------------------------------------------------------
    // MODE_MEDIA3
    // -------------------------------------------------------------------------

    private fun buildMedia3Map(m: Media3Record): MutableMap<String, Any?> = hashMapOf<String, Any?>().apply {
        // Identity (same as metrics)
        put("_id", m.id)
        // _id, NAME and COHORT_ID use the same key names as in the metrics map.
        put("NAME", m.name)
        put("COHORT_ID", m.cohortId)

        // Version fields (flat, no prefix)
        put("APP_VRS_CODE", m.appVersionCode)
        // The version fields use put, which creates each key even when its value is null, since
        // HashMap accepts null values. Only ANDROID_SDK_FULL in this group goes through
        // MapFiller.putIfNotNull.
        put("DC_VRS_CODE", m.dcVersionCode)
        put("DB_VRS_CODE", m.dbVersionCode)
        put("ANDROID_VRS", m.androidVersion)
        put("ANDROID_SDK", m.androidSdk)
        MapFiller.putIfNotNull(this, "ANDROID_SDK_FULL", m.androidSdkFull)
        // Here CLIENT_VRS_CODE takes its own clientVersionCode field, whereas the metrics map
        // fills it with the app version code.
        put("CLIENT_VRS_CODE", m.clientVersionCode)
        put("REPORT_CONFIG_REVISION", m.reportConfigRevision)
        put("REPORT_CONFIG_ID", m.reportConfigId)
        put("CONFIG_HASH", m.configHash)

        // Metadata
        put("TIME", m.time)
        // networkRoaming is a non-null Boolean, so NETWORK_ROAMING is always 1 or 0 in this map.
        put("NETWORK_ROAMING", if (m.networkRoaming) 1 else 0)

        // Permissions
        put("PM_READ_PHONE_STATE", permissionUploadMapper.map(m.readPhoneState))
        // Permission results are stored exactly as permissionUploadMapper returns them, without
        // the Number cast the upload builder applies, so the map holds whatever type the mapper
        // yields.
        put("PM_READ_BASIC_PHONE_STATE", permissionUploadMapper.map(m.readBasicPhoneState))
        put("PM_ACCESS_FINE_LOCATION", permissionUploadMapper.map(m.accessFineLocation))
        put("PM_ACCESS_COARSE_LOCATION", permissionUploadMapper.map(m.accessCoarseLocation))
        put("PM_ACCESS_BACKGROUND_LOCATION", permissionUploadMapper.map(m.accessBackgroundLocation))
        put("PM_ACCESS_WIFI_STATE", permissionUploadMapper.map(m.accessWifiState))
        put("PM_ACCESS_NETWORK_STATE", permissionUploadMapper.map(m.accessNetworkState))
        put("PM_RECEIVE_BOOT_COMPLETED", permissionUploadMapper.map(m.receiveBootCompleted))
        put("PM_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", permissionUploadMapper.map(m.requestIgnoreBatteryOptimizations))

        // Media3-specific fields
        MapFiller.putVersionIfNotNull("EXOPLAYER_VERSION", m.exoplayerVersion, this)
        // A nullable Boolean goes through ?.let, so true becomes 1, false becomes 0, and null
        // stays null instead of turning into 0. This keeps "false" and "unknown" apart when the
        // value reaches putIfNotNull.
        MapFiller.putIfNotNull(this, "EXOPLAYER_DASH_AVAILABLE", m.exoplayerDashAvailable?.let { v -> if (v) 1 else 0 })
        // putVersionIfNotNull takes the key, then the value, then the map, which is the reverse of
        // putIfNotNull's map-first order. Keep each helper's own argument order when adding
        // fields.
        MapFiller.putVersionIfNotNull("EXOPLAYER_DASH_INFERRED_VERSION", m.exoplayerDashInferredVersion, this)
        MapFiller.putIfNotNull(this, "EXOPLAYER_HLS_AVAILABLE", m.exoplayerHlsAvailable?.let { v -> if (v) 1 else 0 })
        MapFiller.putVersionIfNotNull("EXOPLAYER_HLS_INFERRED_VERSION", m.exoplayerHlsInferredVersion, this)
        MapFiller.putIfNotNull(this, "KOTLIN_VERSION", m.kotlinVersion)
        MapFiller.putIfNotNull(this, "ANDROID_MIN_SDK", m.androidMinSdk)
        MapFiller.putIfNotNull(this, "APP_STANDBY_BUCKET", m.appStandbyBucket)
        MapFiller.putIfNotNull(this, "SDK_DATA_USAGE_INFO", m.sdkDataUsageInfo)
        // Both connection keys read through m.connection?, so a missing connection gives null for
        // CONNECTION_ID and CONNECTION_START_TIME together. The metrics map reads these key names
        // from a different connection type.
        MapFiller.putIfNotNull(this, "CONNECTION_ID", m.connection?.connectionId)
        MapFiller.putIfNotNull(this, "CONNECTION_START_TIME", m.connection?.startTime)
        MapFiller.putIfNotNull(this, "ACCESS_POINT_NAME", m.accessPointName)
        MapFiller.putIfNotNull(this, "SIM_CARRIER_ID", m.simCarrierId)
        MapFiller.putVersionIfNotNull("MEDIA3_VERSION", m.media3Version, this)
        MapFiller.putIfNotNull(this, "MEDIA3_DASH_AVAILABLE", m.media3DashAvailable?.let { v -> if (v) 1 else 0 })
        MapFiller.putIfNotNull(this, "MEDIA3_HLS_AVAILABLE", m.media3HlsAvailable?.let { v -> if (v) 1 else 0 })
        // LAST_PUBLIC_IPS comes straight from the record here; in the metrics map the same key is
        // filled from the public IP group.
        MapFiller.putIfNotNull(this, "LAST_PUBLIC_IPS", m.lastPublicIps)
    }

    // -------------------------------------------------------------------------
    // MODE_METRICS
    // -------------------------------------------------------------------------

    private fun buildMetricsMap(m: CoreResultItem): MutableMap<String, Any?> = hashMapOf<String, Any?>().apply {
        // Identity (top-level)
        put("_id", m.id)
        // These identity fields use put, so their keys are always present in the metrics map
        // whatever their values.
        put("TIME", m.time)
        put("NAME", m.name)
        put("ANDROID_SDK", m.androidSdk)

        MapFiller.putIfNotNull(this, "ANDROID_SDK_FULL", m.androidSdkFull)

        // ANDROID_SDK_FULL and ANDROID_VRS are conditional here, while the Media3 map writes
        // ANDROID_VRS unconditionally.
        MapFiller.putIfNotNull(this, "ANDROID_VRS", m.androidVersion)
        // The app version code is read once and reused for APP_VRS_CODE and CLIENT_VRS_CODE, so
        // the two keys always match in this map; a code of 120 is sent under both names.
        val appVersionCode = m.appVersionCode
        put("APP_VRS_CODE", appVersionCode)
        put("CLIENT_VRS_CODE", appVersionCode)
        put("APP_VRS_CODE", appVersionCode)
        put("DC_VRS_CODE", m.dcVersionCode)
        put("DB_VRS_CODE", m.dbVersionCode)
        put("REPORT_CONFIG_REVISION", m.reportConfigRevision)
        put("REPORT_CONFIG_ID", m.reportConfigId)
        put("CONFIG_HASH", m.configHash)
        put("COHORT_ID", m.cohortId)

        // NETWORK_CONNECTION_TYPE is always written with put, even when the telephony and
        // capability groups below are missing.
        put("NETWORK_CONNECTION_TYPE", m.networkConnectionType)

        // CELLS_INFO is passed as one whole value, not flattened into separate keys.
        MapFiller.putIfNotNull(this, "CELLS_INFO", m.cellsInfo)

        // Phone state
        m.connectivitySettings.let { dc ->
            MapFiller.putIfNotNull(this, "DATA_ENABLED", dc?.dataEnabled?.let { v -> if (v) 1 else 0 })
            // connectivitySettings may be null. let binds it as dc, and each field is read with
            // dc?, so a missing group hands null for every one of these five keys to putIfNotNull.
            MapFiller.putIfNotNull(this, "PREFERRED_NETWORK_MODE", dc?.preferredNetworkMode)
            MapFiller.putIfNotNull(this, "ADAPTIVE_CONNECTIVITY_ENABLED", dc?.adaptiveConnectivityEnabled?.let { v -> if (v) 1 else 0 })
            MapFiller.putIfNotNull(this, "IS_AIRPLANE_MODE_ON", dc?.isAirplaneModeOn?.let { v -> if (v) 1 else 0 })
            MapFiller.putIfNotNull(this, "IS_TETHERING", dc?.isTethering?.let { v -> if (v) 1 else 0 })
        }

        // Service state (nullable)
        val ss = m.serviceState

        // isManual is a plain Boolean inside the service state, so SS_IS_MANUAL is null only when
        // the whole service state is missing, never because of the flag itself.
        MapFiller.putIfNotNull(this, "SS_IS_MANUAL", ss?.let { if (it.isManual) 1 else 0 })

        MapFiller.putIfNotNull(this, "SS_OPERATOR_ALPHA_LNG", ss?.operatorAlphaLong)

        MapFiller.putIfNotNull(this, "SS_OPERATOR_NUM", ss?.operatorNumeric)

        // As with SS_IS_MANUAL, roaming is a plain Boolean, so only a missing service state makes
        // this value null.
        MapFiller.putIfNotNull(this, "SS_ROAMING", ss?.let { if (it.roaming) 1 else 0 })

        MapFiller.putIfNotNull(this, "SS_STATE", ss?.state)

        // isUsingCarrierAggregation is nullable in its own right, so it needs the second ?.let; a
        // null there is passed on rather than read as 0.
        MapFiller.putIfNotNull(this, "SS_IS_USING_CARRIER_AGGREGATION", ss?.isUsingCarrierAggregation?.let { v -> if (v) 1 else 0 })

        MapFiller.putIfNotNull(this, "SS_STRING_VALUE", ss?.stringValue)

        // The cell bandwidths are passed as a single value, not split into one key per entry.
        MapFiller.putIfNotNull(this, "SS_CELL_BANDWIDTHS", ss?.cellBandwidths)

        MapFiller.putIfNotNull(this, "SS_UPDATE_TIME", ss?.updateTime)

        // This key has no SS_ prefix even though it is read from the service state.
        MapFiller.putIfNotNull(this, "NETWORK_REGISTRATION_INFO", ss?.networkRegistrationInfo)

        // Permissions (only when present)
        m.permissions?.let { p ->
            put("PM_READ_PHONE_STATE", permissionUploadMapper.map(p.readPhoneState))
            // All nine permission keys are written together inside m.permissions?.let, so either
            // all of them appear or none do. When permissions are present they use put, storing
            // the mapper's result as is.
            put("PM_READ_BASIC_PHONE_STATE", permissionUploadMapper.map(p.readBasicPhoneState))
            put("PM_ACCESS_FINE_LOCATION", permissionUploadMapper.map(p.accessFineLocation))
            put("PM_ACCESS_COARSE_LOCATION", permissionUploadMapper.map(p.accessCoarseLocation))
            put("PM_ACCESS_BACKGROUND_LOCATION", permissionUploadMapper.map(p.accessBackgroundLocation))
            put("PM_ACCESS_WIFI_STATE", permissionUploadMapper.map(p.accessWifiState))
            put("PM_ACCESS_NETWORK_STATE", permissionUploadMapper.map(p.accessNetworkState))
            put("PM_RECEIVE_BOOT_COMPLETED", permissionUploadMapper.map(p.receiveBootCompleted))
            put("PM_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", permissionUploadMapper.map(p.requestIgnoreBatteryOptimizations))
        }

        // Location (only if latitude and longitude present)
        m.location?.takeIf { g -> g.latitude != null && g.longitude != null }?.let { g ->
            MapFiller.putIfNotNull(this, "ALTITUDE", g.altitude)
            // The takeIf above drops the whole location when latitude or longitude is null, so
            // ALTITUDE and every LOC_ key are skipped as well. For example, with latitude 10.5 and
            // longitude null, none of these keys is written, even if altitude is set.
            MapFiller.putIfNotNull(this, "LATITUDE", g.latitude)
            MapFiller.putIfNotNull(this, "LONGITUDE", g.longitude)
            MapFiller.putIfNotNull(this, "LOC_ACCURACY", g.accuracy)
            MapFiller.putIfNotNull(this, "LOC_AGE", g.age)
            MapFiller.putIfNotNull(this, "LOC_MOCKING_ENABLED", g.mockingEnabled?.let { v -> if (v) 1 else 0 })

            MapFiller.putIfNotNull(this, "LOC_SPEED", g.speed)
            MapFiller.putIfNotNull(this, "LOC_TIME", g.time)
            MapFiller.putIfNotNull(this, "LOC_PROVIDER", g.provider)
            MapFiller.putIfNotNull(this, "LOC_MSL_ALTITUDE_METERS", g.mslAltitudeMeters)
            MapFiller.putIfNotNull(this, "LOC_MSL_ALTITUDE_ACCURACY_METERS", g.mslAltitudeAccuracyMeters)
            // ALTITUDE_ACCURACY_METERS, like ALTITUDE, has no LOC_ prefix even though it belongs
            // to the same gated group.
            MapFiller.putIfNotNull(this, "ALTITUDE_ACCURACY_METERS", g.altitudeAccuracyMeters)
        }

        // Location settings are gated only on their own presence, so LOC_ENABLED can appear even
        // when the location block above was dropped.
        m.locationSettings?.let { gs ->
            MapFiller.putIfNotNull(this, "LOC_ENABLED", gs.locationEnabled?.let { v -> if (v) 1 else 0 })
        }

        // Subscription info
        m.subscription.let { s ->
            MapFiller.putIfNotNull(this, "SB_ACTIVE_COUNT", s?.activeCount)
            // Unlike the location group, each SB_ value here is decided on its own through s?. A
            // missing subscription gives null for all of them, and a present one can still leave
            // individual keys null.
            MapFiller.putIfNotNull(this, "SB_ACTIVE_COUNT_MAX", s?.activeCountMax)
            MapFiller.putIfNotNull(this, "SB_CARRIER_NAME", s?.carrierName)
            // SB_DATA_ROAMING is passed as is, without the 1/0 conversion that the SB_IS_ flags
            // get.
            MapFiller.putIfNotNull(this, "SB_DATA_ROAMING", s?.dataRoaming)
            MapFiller.putIfNotNull(this, "SB_DISPLAY_NAME", s?.displayName)
            MapFiller.putIfNotNull(this, "SB_ID", s?.id)
            MapFiller.putIfNotNull(this, "SB_IS_DATA_SIM", s?.isDataSim?.let { v -> if (v) 1 else 0 })
            MapFiller.putIfNotNull(this, "SB_IS_DEFAULT_SIM", s?.isDefaultSim?.let { v -> if (v) 1 else 0 })
            MapFiller.putIfNotNull(this, "SB_IS_SMS_SIM", s?.isSmsSim?.let { v -> if (v) 1 else 0 })
            MapFiller.putIfNotNull(this, "SB_IS_VOICE_SIM", s?.isVoiceSim?.let { v -> if (v) 1 else 0 })
            MapFiller.putIfNotNull(this, "SB_IS_ACTIVE_DATA_SIM", s?.isActiveDataSim?.let { v -> if (v) 1 else 0 })
            // The MCC/MNC list is passed as a single value.
            MapFiller.putIfNotNull(this, "SB_MCCMNC_LIST", s?.mccMncList)
            MapFiller.putIfNotNull(this, "SB_NETWORK_ID", s?.networkId)
            MapFiller.putIfNotNull(this, "SB_SLOT_INDEX", s?.slotIndex)
            MapFiller.putIfNotNull(this, "SB_CARD_ID", s?.cardId)
            MapFiller.putIfNotNull(this, "SB_IS_EMBEDDED", s?.isEmbedded?.let { v -> if (v) 1 else 0 })
            MapFiller.putIfNotNull(this, "SB_ACTIVE_DATA_ID", s?.activeDataId)
            MapFiller.putIfNotNull(this, "SB_DEFAULT_ID", s?.defaultId)
            MapFiller.putIfNotNull(this, "SB_DEFAULT_DATA_ID", s?.defaultDataId)
            MapFiller.putIfNotNull(this, "SB_DEFAULT_VOICE_ID", s?.defaultVoiceId)
            MapFiller.putIfNotNull(this, "SB_DEFAULT_SMS_ID", s?.defaultSmsId)
        }

        // Telephony state
        m.telephony.let { ts ->
            MapFiller.putIfNotNull(this, "CALL_STATE", ts?.callState)
            // Each telephony value is read with ts?, so every key depends both on the group being
            // present and on its own field.
            MapFiller.putIfNotNull(this, "DATA_ACTIVITY", ts?.dataActivity)
            MapFiller.putIfNotNull(this, "DATA_STATE", ts?.dataState)

            // Boolean fields
            MapFiller.putIfNotNull(this, "IS_NETWORK_ROAMING", ts?.isNetworkRoaming?.let { v -> if (v) 1 else 0 })

            MapFiller.putIfNotNull(this, "CAPABILITY_SLICING_SUPPORTED", ts?.capabilitySlicingSupported?.let { v -> if (v) 1 else 0 })

            MapFiller.putIfNotNull(this, "NETWORK_ID", ts?.networkId)

            MapFiller.putIfNotNull(this, "NETWORK_ID_SIM", ts?.networkIdSim)

            MapFiller.putIfNotNull(this, "NETWORK_NAME", ts?.networkName)

            MapFiller.putIfNotNull(this, "NETWORK_NAME_SIM", ts?.networkNameSim)

            // Network types are written as the integers the model holds, under _INT keys; no
            // mapping happens here.
            MapFiller.putIfNotNull(this, "NETWORK_TYPE_INT", ts?.networkTypeInt)

            MapFiller.putIfNotNull(this, "VOICE_NETWORK_TYPE_INT", ts?.voiceNetworkTypeInt)

            MapFiller.putIfNotNull(this, "ACTIVE_MODEM_COUNT", ts?.activeModemCount)

            MapFiller.putIfNotNull(this, "SUPPORTED_MODEM_COUNT", ts?.supportedModemCount)

            MapFiller.putIfNotNull(this, "IS_DATA_CAPABLE", ts?.isDataCapable?.let { v -> if (v) 1 else 0 })

            MapFiller.putIfNotNull(this, "IS_DATA_CONNECTION_ALLOWED", ts?.isDataConnectionAllowed?.let { v -> if (v) 1 else 0 })

            // DATA_DISABLED_REASONS, EQUIVALENT_HOME_PLMNS and DNS_SERVERS are each written as one
            // value rather than as flattened entries.
            MapFiller.putIfNotNull(this, "DATA_DISABLED_REASONS", ts?.dataDisabledReasons)

            MapFiller.putIfNotNull(this, "EQUIVALENT_HOME_PLMNS", ts?.equivalentHomePlmns)

            MapFiller.putIfNotNull(this, "IS_ACTIVE_NETWORK_METERED", ts?.isActiveNetworkMetered?.let { v -> if (v) 1 else 0 })

            MapFiller.putIfNotNull(this, "RESTRICT_BACKGROUND_STATUS", ts?.restrictBackgroundStatus)

            MapFiller.putIfNotNull(this, "DNS_SERVERS", ts?.dnsServers)

            MapFiller.putIfNotNull(this, "PREMIUM_CAPABILITIES_AVAILABLE_FOR_PURCHASE", ts?.premiumCapabilitiesAvailableForPurchase)

            MapFiller.putIfNotNull(this, "IS_MOBILE_DATE_ENABLED_BY_USER", ts?.isMobileDataEnabledByUser?.let { v -> if (v) 1 else 0 })

            // This telephony SUBSCRIPTION_ID is a separate key from SB_ID and WF_SUBSCRIPTION_ID,
            // and each is filled from its own group.
            MapFiller.putIfNotNull(this, "SUBSCRIPTION_ID", ts?.subscriptionId)
        }

        // App standby state
        m.powerState.let { a ->
            MapFiller.putIfNotNull(this, "IS_APP_INACTIVE", a?.isAppInactive?.let { v -> if (v) 1 else 0 })

            // The power-state group uses the same let and a? pattern. Every flag is converted with
            // ?.let, so a false flag is sent as 0 and an unknown one is passed on as null.
            MapFiller.putIfNotNull(this, "FOREGROUND_APP_PROCESS", a?.foregroundAppProcess?.let { v -> if (v) 1 else 0 })

            MapFiller.putIfNotNull(this, "IS_DEVICE_IDLE", a?.isDeviceIdle?.let { v -> if (v) 1 else 0 })

            MapFiller.putIfNotNull(this, "IS_DEVICE_LIGHT_IDLE", a?.isDeviceLightIdle?.let { v -> if (v) 1 else 0 })

            MapFiller.putIfNotNull(this, "IS_EXEMPT_FROM_LOW_POWER_STANDBY", a?.isExemptFromLowPowerStandby?.let { v -> if (v) 1 else 0 })

            MapFiller.putIfNotNull(this, "IS_ALLOWED_IN_LOW_POWER_STANDBY_REASON_TPSA", a?.isAllowedInLowPowerStandbyReasonTpsa?.let { v -> if (v) 1 else 0 })

            MapFiller.putIfNotNull(this, "IS_LOW_POWER_STANDBY_ENABLED", a?.isLowPowerStandbyEnabled?.let { v -> if (v) 1 else 0 })

            MapFiller.putIfNotNull(this, "IS_POWER_SAVE_MODE", a?.isPowerSaveMode?.let { v -> if (v) 1 else 0 })

            // APP_STANDBY_BUCKET shares its key name with the Media3 map's top-level field, but
            // here it comes from the power-state group.
            MapFiller.putIfNotNull(this, "APP_STANDBY_BUCKET", a?.appStandbyBucket)

            MapFiller.putIfNotNull(this, "IS_IGNORING_BATTERY_OPTIMIZATIONS", a?.isIgnoringBatteryOptimizations?.let { v -> if (v) 1 else 0 })
        }

        // Experimental
        MapFiller.putIfNotNull(this, "EXPERIMENTAL", m.experimental)

        // Wi-Fi block (WF_*)
        m.wifi.let { w ->
            MapFiller.putIfNotNull(this, "WF_BSSID", w?.bssid)
            // Wi-Fi values are copied one to one. Abbreviated keys such as WF_LINK_SPD and
            // WF_CHANNEL_WD are the exact strings written, so renaming one changes the output key.
            MapFiller.putIfNotNull(this, "WF_FREQ", w?.freq)
            MapFiller.putIfNotNull(this, "WF_SSID", w?.ssid)
            MapFiller.putIfNotNull(this, "WF_HIDDEN_SSID", w?.hiddenSsid?.let { v -> if (v) 1 else 0 })
            MapFiller.putIfNotNull(this, "WF_LINK_SPD", w?.linkSpeed)
            MapFiller.putIfNotNull(this, "WF_RSSI", w?.rssi)
            MapFiller.putIfNotNull(this, "WF_IP", w?.ip)
            MapFiller.putIfNotNull(this, "WF_SUPPLICANT_STATE", w?.supplicantState)
            MapFiller.putIfNotNull(this, "WF_CAPABILITIES", w?.capabilities)
            MapFiller.putIfNotNull(this, "WF_CENTER_FQ_0", w?.centerFreq0)
            MapFiller.putIfNotNull(this, "WF_CENTER_FQ_1", w?.centerFreq1)
            MapFiller.putIfNotNull(this, "WF_CHANNEL_WD", w?.channelWidth)
            MapFiller.putIfNotNull(this, "WF_FQ", w?.fq)
            MapFiller.putIfNotNull(this, "WF_80211MC", w?.is80211mc?.let { v -> if (v) 1 else 0 })
            MapFiller.putIfNotNull(this, "WF_PASSPOINT", w?.isPasspoint?.let { v -> if (v) 1 else 0 })
            MapFiller.putIfNotNull(this, "WF_LEVEL", w?.level)
            MapFiller.putIfNotNull(this, "WF_OPERATOR_NAME", w?.operatorName)
            MapFiller.putIfNotNull(this, "WF_VENUE_NAME", w?.venueName)
            MapFiller.putIfNotNull(this, "WF_SCAN_AGE", w?.scanAge)
            // WIFI_ON has no WF_ prefix even though it is read from the same Wi-Fi group.
            MapFiller.putIfNotNull(this, "WIFI_ON", w?.wifiOn?.let { v -> if (v) 1 else 0 })
            MapFiller.putIfNotNull(this, "WF_STANDARD", w?.standard)
            MapFiller.putIfNotNull(this, "WF_SUBSCRIPTION_ID", w?.subscriptionId)
            MapFiller.putIfNotNull(this, "WF_TX_LINK_SPEED_MBPS", w?.txLinkSpeedMbps)
            MapFiller.putIfNotNull(this, "WF_RX_LINK_SPEED_MBPS", w?.rxLinkSpeedMbps)
            MapFiller.putIfNotNull(this, "WF_PROVISIONER_CARRIER_NAME", w?.provisionerCarrierName)
            MapFiller.putIfNotNull(this, "WF_CURRENT_SECURITY_TYPE", w?.currentSecurityType)
            MapFiller.putIfNotNull(this, "WF_INFO_STRING", w?.infoString)
            MapFiller.putIfNotNull(this, "WF_OBTAINING_IP_ADDRESS_DURATION", w?.obtainingIpAddressDuration)
            MapFiller.putIfNotNull(this, "WF_AUTHENTICATION_DURATION", w?.authenticationDuration)
            MapFiller.putIfNotNull(this, "WF_PASSPOINT_UNIQUE_ID", w?.passpointUniqueId)
            // The LAST_WF_ keys come from the lastBssid, lastBssidTimestamp and lastSsid fields of
            // the same group and are written beside the current BSSID and SSID.
            MapFiller.putIfNotNull(this, "LAST_WF_BSSID", w?.lastBssid)
            MapFiller.putIfNotNull(this, "LAST_WF_BSSID_TIMESTAMP", w?.lastBssidTimestamp)
            MapFiller.putIfNotNull(this, "LAST_WF_SSID", w?.lastSsid)
            MapFiller.putIfNotNull(this, "IS_AGGRESSIVE_ROAMING_MODE_SUPPORTED", w?.isAggressiveRoamingModeSupported?.let { v -> if (v) 1 else 0 })
            MapFiller.putIfNotNull(this, "IS_D2D_SUPPORTED_WHEN_INFRA_STA_DISABLED", w?.isD2dSupportedWhenInfraStaDisabled?.let { v -> if (v) 1 else 0 })
            MapFiller.putIfNotNull(this, "IS_WEP_SUPPORTED", w?.isWepSupported?.let { v -> if (v) 1 else 0 })
            MapFiller.putIfNotNull(this, "IS_WPA_PERSONAL_SUPPORTED", w?.isWpaPersonalSupported?.let { v -> if (v) 1 else 0 })
            MapFiller.putIfNotNull(this, "IS_80211AZ_NTB_RESPONDER", w?.is80211azNtbResponder?.let { v -> if (v) 1 else 0 })
            MapFiller.putIfNotNull(this, "IS_TWT_RESPONDER", w?.isTwtResponder?.let { v -> if (v) 1 else 0 })
        }

        // DHCP info
        m.dhcp.let { d ->
            MapFiller.putIfNotNull(this, "DHCP_DNS1", d?.dns1)
            // DHCP values are copied as the model holds them; no address formatting happens here.
            MapFiller.putIfNotNull(this, "DHCP_DNS2", d?.dns2)
            MapFiller.putIfNotNull(this, "DHCP_GATEWAY", d?.gateway)
            MapFiller.putIfNotNull(this, "DHCP_IP", d?.ip)
            MapFiller.putIfNotNull(this, "DHCP_LEASE_DUR", d?.leaseDuration)
            MapFiller.putIfNotNull(this, "DHCP_NETMASK", d?.netmask)
            MapFiller.putIfNotNull(this, "DHCP_SERVER_ADDR", d?.serverAddress)
        }

        // Network capabilities
        putNetworkCapabilityFields(m.networkCapabilities)

        // Battery state
        m.battery.let { b ->
            MapFiller.putIfNotNull(this, "BT_LEVEL", b?.level)
            // BT_LEVEL and BT_SCALE are sent separately, and no percentage is computed here; a
            // level of 45 with a scale of 100 is written as those two numbers.
            MapFiller.putIfNotNull(this, "BT_SCALE", b?.scale)
            MapFiller.putIfNotNull(this, "BT_HEALTH", b?.health)
            MapFiller.putIfNotNull(this, "BT_PLUGGED", b?.plugged)
            MapFiller.putIfNotNull(this, "BT_STATUS", b?.status)
            MapFiller.putIfNotNull(this, "BT_TECH", b?.technology)
            MapFiller.putIfNotNull(this, "BT_TEMP", b?.temperature)
            MapFiller.putIfNotNull(this, "BT_VOLT", b?.voltage)

            // The presence flag is a nullable Boolean, converted to 1, 0 or null like the others.
            MapFiller.putIfNotNull(this, "BT_PRESENT", b?.present?.let { v -> if (v) 1 else 0 })

            MapFiller.putIfNotNull(this, "BT_CURRENT_AVERAGE", b?.currentAverage)
            MapFiller.putIfNotNull(this, "BT_CURRENT_NOW", b?.currentNow)
            MapFiller.putIfNotNull(this, "BT_CHARGE_COUNTER", b?.chargeCounter)
            MapFiller.putIfNotNull(this, "BT_ENERGY_COUNTER", b?.energyCounter)
            MapFiller.putIfNotNull(this, "BT_CHARGING_CYCLE_COUNT", b?.chargingCycleCount)
        }

        // Cell data info, GSM
        m.gsmCell.let { g ->
            MapFiller.putIfNotNull(this, "GSM_CID", g?.cid)
            // Each radio technology writes its own prefixed keys, so several cell blocks can be
            // filled in one map when the record holds more than one; nothing here selects a single
            // cell.
            MapFiller.putIfNotNull(this, "GSM_LAC", g?.lac)
            MapFiller.putIfNotNull(this, "GSM_MCC", g?.mcc)
            MapFiller.putIfNotNull(this, "GSM_MNC", g?.mnc)
            MapFiller.putIfNotNull(this, "GSM_ARFCN", g?.arfcn)
            MapFiller.putIfNotNull(this, "GSM_BSIC", g?.bsic)
            // Signal readings of the cell go under CS_ keys, while its identity values go under
            // the technology prefix.
            MapFiller.putIfNotNull(this, "CS_GSM_ASU", g?.asu)
            MapFiller.putIfNotNull(this, "CS_GSM_DBM", g?.dbm)
            MapFiller.putIfNotNull(this, "CS_GSM_LEVEL", g?.level)
        }

        // Cell data info, LTE
        m.lteCell.let { l ->
            MapFiller.putIfNotNull(this, "LTE_CI", l?.ci)
            MapFiller.putIfNotNull(this, "LTE_PCI", l?.pci)
            MapFiller.putIfNotNull(this, "LTE_TAC", l?.tac)
            MapFiller.putIfNotNull(this, "LTE_MCC", l?.mcc)
            MapFiller.putIfNotNull(this, "LTE_MNC", l?.mnc)
            MapFiller.putIfNotNull(this, "LTE_EARFCN", l?.earfcn)
            MapFiller.putIfNotNull(this, "CS_LTE_ASU", l?.asu)
            MapFiller.putIfNotNull(this, "CS_LTE_RSRQ", l?.rsrq)
            MapFiller.putIfNotNull(this, "CS_LTE_RSSNR", l?.rssnr)
            MapFiller.putIfNotNull(this, "CS_LTE_DBM", l?.dbm)
            MapFiller.putIfNotNull(this, "CS_LTE_LEVEL", l?.level)
            MapFiller.putIfNotNull(this, "CS_LTE_TIMING_ADVANCE", l?.timingAdvance)
            MapFiller.putIfNotNull(this, "LTE_CI_CONNECTION_STATUS", l?.connectionStatus)
        }

        // Cell data info, CellInfoCdma
        m.cdmaCell.let { e ->
            MapFiller.putIfNotNull(this, "CDMA_BSID", e?.bsid)
            MapFiller.putIfNotNull(this, "CDMA_SYS_ID", e?.systemId)
            MapFiller.putIfNotNull(this, "CDMA_NET_ID", e?.networkId)
            // CDMA_LAT and CDMA_LNG are separate from the LATITUDE and LONGITUDE keys and are not
            // affected by the location gate above.
            MapFiller.putIfNotNull(this, "CDMA_LAT", e?.latitude)
            MapFiller.putIfNotNull(this, "CDMA_LNG", e?.longitude)
            MapFiller.putIfNotNull(this, "CS_CDMA_ASU", e?.asu)
            MapFiller.putIfNotNull(this, "CS_CDMA_DBM", e?.dbm)
            MapFiller.putIfNotNull(this, "CS_CDMA_ECIO", e?.ecio)
            MapFiller.putIfNotNull(this, "CS_CDMA_LEVEL", e?.level)
            // The EVDO readings from the CDMA cell use CS_EVDO_ keys, which differ from the EVDO_
            // keys the signal-strength helper writes.
            MapFiller.putIfNotNull(this, "CS_EVDO_DBM", e?.evdoDbm)
            MapFiller.putIfNotNull(this, "CS_EVDO_ECIO", e?.evdoEcio)
            MapFiller.putIfNotNull(this, "CS_EVDO_LEVEL", e?.evdoLevel)
            MapFiller.putIfNotNull(this, "CS_EVDO_SNR", e?.evdoSnr)
        }

        // Cell data info, CellInfoWcdma
        m.wcdmaCell.let { r ->
            MapFiller.putIfNotNull(this, "WCDMA_CID", r?.cid)
            // The WCDMA block follows the same pattern as the GSM one: identity under WCDMA_ and
            // readings under CS_WCDMA_.
            MapFiller.putIfNotNull(this, "WCDMA_LAC", r?.lac)
            MapFiller.putIfNotNull(this, "WCDMA_MCC", r?.mcc)
            MapFiller.putIfNotNull(this, "WCDMA_MNC", r?.mnc)
            MapFiller.putIfNotNull(this, "WCDMA_PSC", r?.psc)
            MapFiller.putIfNotNull(this, "WCDMA_UARFCN", r?.uarfcn)
            MapFiller.putIfNotNull(this, "CS_WCDMA_ASU", r?.asu)
            MapFiller.putIfNotNull(this, "CS_WCDMA_DBM", r?.dbm)
            MapFiller.putIfNotNull(this, "CS_WCDMA_LEVEL", r?.level)
        }

        // putSimFields writes into this same map. Its ACCESS_POINT_NAME key is the one the Media3
        // map fills from its own field.
        putSimFields(m.sim)

        // Screen state
        m.screen.let { sc ->
            MapFiller.putIfNotNull(this, "SCREEN_ON", sc?.isOn?.let { v -> if (v) 1 else 0 })

            // The screen flags use the nullable 1/0 conversion, so a missing screen group leaves
            // both values null.
            MapFiller.putIfNotNull(this, "SCREEN_LOCKED", sc?.isLocked?.let { v -> if (v) 1 else 0 })
        }

        // The eSIM helper writes three keys and follows the same null handling as the inline
        // groups.
        putEsimFields(m.esim)

        // The signal-strength helper writes CDMA_ and EVDO_ keys that differ from the CS_ keys of
        // the CDMA cell block, so both sets can coexist in one map.
        putSignalStrengthFields(m.signalStrength)

        // Display info
        m.displayInfo.let { d ->
            MapFiller.putIfNotNull(this, "DISPLAY_NETWORK_TYPE_INT", d?.networkType)
            // The display and override network types are passed as the integers held in the model.
            MapFiller.putIfNotNull(this, "DISPLAY_OVERRIDE_NETWORK_TYPE_INT", d?.overrideNetworkType)
            MapFiller.putIfNotNull(this, "DISPLAY_NETWORK_TYPE_UPDATE_TIME", d?.updateTime)
        }

        // The public IP, data traffic and physical channel helpers each take a nullable group;
        // when the group is missing, they hand only nulls to putIfNotNull, the same as the inline
        // groups.
        putPublicIpFields(m.publicIp)
        putDataTrafficFields(m.dataTraffic)
        putPhysicalChannelFields(m.physicalChannel)

        // Misc
        MapFiller.putIfNotNull(this, "ELAPSED_REAL_TIME", m.elapsedRealTime)
        // ELAPSED_REAL_TIME and AUDIO_MODE are top-level fields of the item, not part of any
        // group.
        MapFiller.putIfNotNull(this, "AUDIO_MODE", m.audioMode)

        // putConnectionFields writes CONNECTION_ID from ConnectionDelta.id, while the Media3 map
        // reads connectionId from its own connection type.
        putConnectionFields(m.connection)
        putDeviceMemoryFields(m.deviceMemory)
        putLightFields(m.light)
        // IS_CONNECTED is a nullable Boolean converted to 1/0, while NETWORK_STATE and
        // NETWORK_DETAILED_STATE are passed as held.
        MapFiller.putIfNotNull(this, "IS_CONNECTED", m.isConnected?.let { v -> if (v) 1 else 0 })
        MapFiller.putIfNotNull(this, "NETWORK_STATE", m.networkState)
        // As the last writes, these would replace any earlier key of the same name, but none of
        // the helpers above uses these three keys.
        MapFiller.putIfNotNull(this, "NETWORK_DETAILED_STATE", m.networkDetailedState)
    }

    // -------------------------------------------------------------------------
    // Nested-group helpers
    // -------------------------------------------------------------------------

    private fun HashMap<String, Any?>.putSimFields(sim: SimInfo?) {
        // This is an extension on HashMap so that buildMetricsMap can call it on the receiver of
        // its apply block. sim may be null, in which case every value passed on is null.
        MapFiller.putIfNotNull(this, "SIM_CARRIER_ID", sim?.carrierId)
        MapFiller.putIfNotNull(this, "SIM_CARRIER_NAME", sim?.carrierName)
        MapFiller.putIfNotNull(this, "SIM_SPECIFIC_CARRIER_ID", sim?.specificCarrierId)
        MapFiller.putIfNotNull(this, "SIM_SPECIFIC_CARRIER_NAME", sim?.specificCarrierName)
        MapFiller.putIfNotNull(this, "SIM_STATE", sim?.state)
        MapFiller.putIfNotNull(this, "SIM_GROUP_ID_LEVEL1", sim?.groupIdLevel1)
        // ACCESS_POINT_NAME has no SIM_ prefix even though it comes from the SIM group.
        MapFiller.putIfNotNull(this, "ACCESS_POINT_NAME", sim?.accessPointName)
    }

    /**
     * Converts the nullable isEnabled flag to 1, 0 or null, and copies the OS version and the card
     * id for the default Euicc. The it-lambda is the same conversion as the named v lambdas
     * elsewhere.
     */
    private fun HashMap<String, Any?>.putEsimFields(esim: EsimInfo?) {
        MapFiller.putIfNotNull(this, "IS_ESIM_ENABLED", esim?.isEnabled?.let { if (it) 1 else 0 })
        MapFiller.putIfNotNull(this, "ESIM_OS_VERSION", esim?.osVersion)
        MapFiller.putIfNotNull(this, "ESIM_CARD_ID_FOR_DEFAULT_EUICC", esim?.cardIdForDefaultEuicc)
    }

    /**
     * Writes the signal readings without a technology-block prefix, plus their string form and
     * time. A null group gives nulls for all nine keys.
     */
    private fun HashMap<String, Any?>.putSignalStrengthFields(signalStrength: SignalStrengthInfo?) {
        MapFiller.putIfNotNull(this, "GSM_SIGNAL_STRENGTH", signalStrength?.gsmSignalStrength)
        MapFiller.putIfNotNull(this, "GSM_BIT_ERROR_RATE", signalStrength?.gsmBitErrorRate)
        MapFiller.putIfNotNull(this, "CDMA_DBM", signalStrength?.cdmaDbm)
        MapFiller.putIfNotNull(this, "CDMA_ECIO", signalStrength?.cdmaEcio)
        MapFiller.putIfNotNull(this, "EVDO_DBM", signalStrength?.evdoDbm)
        MapFiller.putIfNotNull(this, "EVDO_ECIO", signalStrength?.evdoEcio)
        MapFiller.putIfNotNull(this, "EVDO_SNR", signalStrength?.evdoSnr)
        MapFiller.putIfNotNull(this, "SIGNAL_STRENGTH_STRING", signalStrength?.stringValue)
        MapFiller.putIfNotNull(this, "SIGNAL_STRENGTH_TIME", signalStrength?.time)
    }

    /**
     * Flattens network capabilities into NC_ keys. Each Boolean becomes 1, 0 or null, so an
     * unknown capability stays distinct from one reported false; the bandwidths and the
     * capabilities value are copied unchanged.
     */
    private fun HashMap<String, Any?>.putNetworkCapabilityFields(n: NetworkCapabilitiesInfo?) {
        MapFiller.putIfNotNull(this, "NC_IS_CAPTIVE_PORTAL", n?.isCaptivePortal?.let { if (it) 1 else 0 })
        MapFiller.putIfNotNull(this, "NC_IS_CBS_AVAILABLE", n?.isCbsAvailable?.let { if (it) 1 else 0 })
        MapFiller.putIfNotNull(this, "NC_IS_DUN_AVAILABLE", n?.isDunAvailable?.let { if (it) 1 else 0 })
        MapFiller.putIfNotNull(this, "NC_IS_EIMS_AVAILABLE", n?.isEimsAvailable?.let { if (it) 1 else 0 })
        MapFiller.putIfNotNull(this, "NC_IS_FOREGROUND_APPS", n?.isForegroundApps?.let { if (it) 1 else 0 })
        MapFiller.putIfNotNull(this, "NC_IS_FOTA_AVAILABLE", n?.isFotaAvailable?.let { if (it) 1 else 0 })
        MapFiller.putIfNotNull(this, "NC_IS_IA_AVAILABLE", n?.isIaAvailable?.let { if (it) 1 else 0 })
        MapFiller.putIfNotNull(this, "NC_IS_IMS_AVAILABLE", n?.isImsAvailable?.let { if (it) 1 else 0 })
        MapFiller.putIfNotNull(this, "NC_IS_INTERNET_AVAILABLE", n?.isInternetAvailable?.let { if (it) 1 else 0 })
        MapFiller.putIfNotNull(this, "NC_IS_MMS_AVAILABLE", n?.isMmsAvailable?.let { if (it) 1 else 0 })
        MapFiller.putIfNotNull(this, "NC_IS_RCS_AVAILABLE", n?.isRcsAvailable?.let { if (it) 1 else 0 })
        MapFiller.putIfNotNull(this, "NC_IS_SUPL_AVAILABLE", n?.isSuplAvailable?.let { if (it) 1 else 0 })
        MapFiller.putIfNotNull(this, "NC_IS_WIFI_P2P_AVAILABLE", n?.isWifiP2pAvailable?.let { if (it) 1 else 0 })
        MapFiller.putIfNotNull(this, "NC_IS_XCAP_AVAILABLE", n?.isXcapAvailable?.let { if (it) 1 else 0 })
        // The NOT_ flags keep the sense of their fields and are not negated here, so
        // NC_IS_NOT_METERED is 1 when isNotMetered is true.
        MapFiller.putIfNotNull(this, "NC_IS_NOT_CONGESTED", n?.isNotCongested?.let { if (it) 1 else 0 })
        MapFiller.putIfNotNull(this, "NC_IS_NOT_METERED", n?.isNotMetered?.let { if (it) 1 else 0 })
        MapFiller.putIfNotNull(this, "NC_IS_NOT_RESTRICTED", n?.isNotRestricted?.let { if (it) 1 else 0 })
        MapFiller.putIfNotNull(this, "NC_IS_NOT_ROAMING", n?.isNotRoaming?.let { if (it) 1 else 0 })
        MapFiller.putIfNotNull(this, "NC_IS_NOT_SUSPENDED", n?.isNotSuspended?.let { if (it) 1 else 0 })
        MapFiller.putIfNotNull(this, "NC_IS_NOT_VPN", n?.isNotVpn?.let { if (it) 1 else 0 })
        MapFiller.putIfNotNull(this, "NC_IS_TRUSTED", n?.isTrusted?.let { if (it) 1 else 0 })
        MapFiller.putIfNotNull(this, "NC_IS_VALIDATED", n?.isValidated?.let { if (it) 1 else 0 })
        // The transport flags are written independently, so nothing here stops more than one of
        // them from being 1 in the same map, for example cellular and VPN together.
        MapFiller.putIfNotNull(this, "NC_IS_TRANSPORT_BLUETOOTH", n?.isTransportBluetooth?.let { if (it) 1 else 0 })
        MapFiller.putIfNotNull(this, "NC_IS_TRANSPORT_CELLULAR", n?.isTransportCellular?.let { if (it) 1 else 0 })
        MapFiller.putIfNotNull(this, "NC_IS_TRANSPORT_ETHERNET", n?.isTransportEthernet?.let { if (it) 1 else 0 })
        MapFiller.putIfNotNull(this, "NC_IS_TRANSPORT_LOWPAN", n?.isTransportLowpan?.let { if (it) 1 else 0 })
        MapFiller.putIfNotNull(this, "NC_IS_TRANSPORT_VPN", n?.isTransportVpn?.let { if (it) 1 else 0 })
        MapFiller.putIfNotNull(this, "NC_IS_TRANSPORT_WIFI", n?.isTransportWifi?.let { if (it) 1 else 0 })
        MapFiller.putIfNotNull(this, "NC_IS_TRANSPORT_WIFI_AWARE", n?.isTransportWifiAware?.let { if (it) 1 else 0 })

        // Bandwidth values are written as the fields hold them; no unit conversion happens here.
        MapFiller.putIfNotNull(this, "NC_UPSTREAM_BANDWIDTH_KBPS", n?.upstreamBandwidthKbps)
        MapFiller.putIfNotNull(this, "NC_DOWNSTREAM_BANDWIDTH_KBPS", n?.downstreamBandwidthKbps)
        MapFiller.putIfNotNull(this, "NC_IS_NETWORK_ENTERPRISE", n?.isNetworkEnterprise?.let { if (it) 1 else 0 })
        MapFiller.putIfNotNull(this, "NC_IS_CONNECTED_TO_HEAD_UNIT", n?.isConnectedToHeadUnit?.let { if (it) 1 else 0 })
        MapFiller.putIfNotNull(this, "NC_CAPABILITIES", n?.capabilities)
        MapFiller.putIfNotNull(this, "NC_IS_LOCAL_NETWORK", n?.isLocalNetwork?.let { if (it) 1 else 0 })
        MapFiller.putIfNotNull(this, "NC_IS_SATELLITE", n?.isSatellite?.let { if (it) 1 else 0 })
    }

    /**
     * Copies the light reading and its accuracy under LIGHT and LIGHT_ACC, or nulls when the group
     * is missing.
     */
    private fun HashMap<String, Any?>.putLightFields(light: LightSensorInfo?) {
        MapFiller.putIfNotNull(this, "LIGHT", light?.value)
        MapFiller.putIfNotNull(this, "LIGHT_ACC", light?.accuracy)
    }

    /**
     * Writes free and used bytes for storage and RAM. No totals are computed here; the upload
     * object carries totals under DEVICE_RAM_TOTAL_BYTES and DEVICE_STORAGE_TOTAL_BYTES.
     */
    private fun HashMap<String, Any?>.putDeviceMemoryFields(deviceMemory: DeviceMemoryInfo?) {
        MapFiller.putIfNotNull(this, "DEVICE_STORAGE_FREE_BYTES", deviceMemory?.storageFreeBytes)
        MapFiller.putIfNotNull(this, "DEVICE_STORAGE_USED_BYTES", deviceMemory?.storageUsedBytes)
        MapFiller.putIfNotNull(this, "DEVICE_RAM_FREE_BYTES", deviceMemory?.ramFreeBytes)
        MapFiller.putIfNotNull(this, "DEVICE_RAM_USED_BYTES", deviceMemory?.ramUsedBytes)
    }

    /**
     * Copies the connection id, the start time and the byte deltas for each direction, split into
     * overall, Wi-Fi and cellular. The overall value is taken from deltaBytesTx or deltaBytesRx,
     * not summed from the two parts.
     */
    private fun HashMap<String, Any?>.putConnectionFields(connection: ConnectionDelta?) {
        MapFiller.putIfNotNull(this, "CONNECTION_ID", connection?.id)
        MapFiller.putIfNotNull(this, "CONNECTION_START_TIME", connection?.startTime)
        MapFiller.putIfNotNull(this, "CONNECTION_DELTA_BYTES_TX", connection?.deltaBytesTx)
        MapFiller.putIfNotNull(this, "CONNECTION_DELTA_BYTES_TX_WIFI", connection?.deltaBytesTxWifi)
        MapFiller.putIfNotNull(this, "CONNECTION_DELTA_BYTES_TX_CELL", connection?.deltaBytesTxCell)
        MapFiller.putIfNotNull(this, "CONNECTION_DELTA_BYTES_RX", connection?.deltaBytesRx)
        MapFiller.putIfNotNull(this, "CONNECTION_DELTA_BYTES_RX_WIFI", connection?.deltaBytesRxWifi)
        MapFiller.putIfNotNull(this, "CONNECTION_DELTA_BYTES_RX_CELL", connection?.deltaBytesRxCell)
    }

    /**
     * Writes the last public IP, its timestamp and the IP list; each is null when the group is
     * missing.
     */
    private fun HashMap<String, Any?>.putPublicIpFields(publicIp: PublicIpInfo?) {
        MapFiller.putIfNotNull(this, "LAST_PUBLIC_IP", publicIp?.lastPublicIp)
        MapFiller.putIfNotNull(this, "LAST_PUBLIC_IP_TIMESTAMP", publicIp?.timestamp)
        // This LAST_PUBLIC_IPS key has the same name as the one the Media3 map fills from its own
        // field.
        MapFiller.putIfNotNull(this, "LAST_PUBLIC_IPS", publicIp?.lastPublicIps)
    }

    /**
     * Copies the physical channel config string and its timestamp unchanged.
     */
    private fun HashMap<String, Any?>.putPhysicalChannelFields(physicalChannel: PhysicalChannelInfo?) {
        MapFiller.putIfNotNull(this, "PHYSICAL_CHANNEL_CONFIG_STRING", physicalChannel?.configString)
        MapFiller.putIfNotNull(this, "PHYSICAL_CHANNEL_CONFIG_TIMESTAMP", physicalChannel?.timestamp)
    }

    /**
     * Writes delta and total traffic counters by direction, network and kind. Every value is
     * copied as held, and no rate is derived from DT_DELTA_INTERVAL.
     */
    private fun HashMap<String, Any?>.putDataTrafficFields(dataTraffic: DataTrafficDelta?) {
        MapFiller.putIfNotNull(this, "DT_DELTA_TX_BYTES_WIFI", dataTraffic?.deltaTxBytesWifi)
        MapFiller.putIfNotNull(this, "DT_DELTA_RX_BYTES_WIFI", dataTraffic?.deltaRxBytesWifi)
        MapFiller.putIfNotNull(this, "DT_DELTA_TX_BYTES_CELL", dataTraffic?.deltaTxBytesCell)
        MapFiller.putIfNotNull(this, "DT_DELTA_RX_BYTES_CELL", dataTraffic?.deltaRxBytesCell)
        MapFiller.putIfNotNull(this, "DT_DELTA_INTERVAL", dataTraffic?.deltaInterval)
        MapFiller.putIfNotNull(this, "DT_DELTA_TX_DROPS_WIFI", dataTraffic?.deltaTxDropsWifi)
        MapFiller.putIfNotNull(this, "DT_DELTA_TX_PACKETS_WIFI", dataTraffic?.deltaTxPacketsWifi)
        MapFiller.putIfNotNull(this, "DT_DELTA_TX_DROPS_CELL", dataTraffic?.deltaTxDropsCell)
        MapFiller.putIfNotNull(this, "DT_DELTA_TX_PACKETS_CELL", dataTraffic?.deltaTxPacketsCell)
        MapFiller.putIfNotNull(this, "DT_DELTA_RX_DROPS_WIFI", dataTraffic?.deltaRxDropsWifi)
        MapFiller.putIfNotNull(this, "DT_DELTA_RX_PACKETS_WIFI", dataTraffic?.deltaRxPacketsWifi)
        MapFiller.putIfNotNull(this, "DT_DELTA_RX_DROPS_CELL", dataTraffic?.deltaRxDropsCell)
        MapFiller.putIfNotNull(this, "DT_DELTA_RX_PACKETS_CELL", dataTraffic?.deltaRxPacketsCell)
        // The total counters follow the same direction, kind and network naming as the deltas
        // above, with TOT in place of DELTA.
        MapFiller.putIfNotNull(this, "DT_TOT_TX_DROPS_WIFI", dataTraffic?.totalTxDropsWifi)
        MapFiller.putIfNotNull(this, "DT_TOT_TX_PACKETS_WIFI", dataTraffic?.totalTxPacketsWifi)
        MapFiller.putIfNotNull(this, "DT_TOT_TX_DROPS_CELL", dataTraffic?.totalTxDropsCell)
        MapFiller.putIfNotNull(this, "DT_TOT_TX_PACKETS_CELL", dataTraffic?.totalTxPacketsCell)
        MapFiller.putIfNotNull(this, "DT_TOT_RX_DROPS_WIFI", dataTraffic?.totalRxDropsWifi)
        MapFiller.putIfNotNull(this, "DT_TOT_RX_PACKETS_WIFI", dataTraffic?.totalRxPacketsWifi)
        MapFiller.putIfNotNull(this, "DT_TOT_RX_DROPS_CELL", dataTraffic?.totalRxDropsCell)
        MapFiller.putIfNotNull(this, "DT_TOT_RX_PACKETS_CELL", dataTraffic?.totalRxPacketsCell)
        MapFiller.putIfNotNull(this, "DT_TOT_RX_BYTES_CELL", dataTraffic?.totalRxBytesCell)
        MapFiller.putIfNotNull(this, "DT_TOT_RX_BYTES_WIFI", dataTraffic?.totalRxBytesWifi)
        MapFiller.putIfNotNull(this, "DT_TOT_TX_BYTES_CELL", dataTraffic?.totalTxBytesCell)
        MapFiller.putIfNotNull(this, "DT_TOT_TX_BYTES_WIFI", dataTraffic?.totalTxBytesWifi)
    }

    // -------------------------------------------------------------------------
    // Companion
    // -------------------------------------------------------------------------

    companion object {
        /**
         * These are the values compared in map. Only 0 and 1 are matched explicitly, so
         * MODE_UPLOAD is handled by the else branch, and any other number behaves the same way.
         */
        const val MODE_METRICS = 0
        const val MODE_MEDIA3  = 1
        const val MODE_UPLOAD  = 2
    }
}
