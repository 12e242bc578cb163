/*
 * Converts report objects into column maps keyed by uppercase column names, and classifies system
 * events into trigger categories. A ReportMapper is built with a fixed type code, and every map
 * call dispatches on it: 1 flattens a ConnectionReport, 0 reads a WifiInfo, and any other value
 * classifies a SystemEvent through the static mapDataEvent. The input passed to map must match
 * that code. Columns set by direct assignment are always present as keys, even with a null value,
 * while nullable extras go through MapFiller.putIfNotNull.
 */
package app.report.mapping

import app.location.mapper.Mapper
import app.report.model.ConnectionReport
import app.report.model.WifiInfo
import app.report.setup.ReportSetup
import app.report.util.MapFiller
import app.system.SystemEvent
import app.trigger.TriggerType
import java.util.HashMap

/**
 * The type code is fixed at construction and selects the same branch for every later map call on
 * this instance.
 */
class ReportMapper(val type: Int) : Mapper {
    override fun map(input: Any): Any? {
        return when (type) {
            // A mismatched input fails at the cast with a ClassCastException before any mapping
            // starts.
            TYPE_CONNECTION -> mapConnection(input as ConnectionReport)
            TYPE_WEPLAY_INFO -> mapPlayWifiInfo(input as WifiInfo)
            else -> mapDataEvent(input as SystemEvent)
        }
    }

    /**
     * Flattens a connection report into a column map; location columns are only
     * added when both latitude and longitude are known.
     */
    private fun mapConnection(connection: ConnectionReport): Map<String, Any?> {
        // A HashMap keeps no column order, so consumers must look columns up by key.
        val result: MutableMap<String, Any?> = HashMap()

        ReportSetup.getInstance()

        // Indexed assignment stores the key even when the value is null, so these columns are
        // always present in the result.
        result["_id"] = connection.id
        result["TIME"] = connection.time
        result["NAME"] = connection.name
        result["APP_VRS_CODE"] = connection.appVersionCode
        result["DC_VRS_CODE"] = connection.dcVersionCode
        result["DB_VRS_CODE"] = connection.dbVersionCode

        result["ANDROID_VRS"] = connection.androidVersion
        result["ANDROID_SDK"] = connection.androidSdk
        MapFiller.putIfNotNull(result, "ANDROID_SDK_FULL", connection.androidSdkFull)
        result["CLIENT_VRS_CODE"] = connection.clientVersionCode
        result["COHORT_ID"] = connection.cohortId
        result["REPORT_CONFIG_REVISION"] = connection.reportConfigRevision
        result["REPORT_CONFIG_ID"] = connection.reportConfigId
        result["CONFIG_HASH"] = connection.configHash
        MapFiller.putIfNotNull(result, "CONNECTION_ID", connection.connectionId)
        MapFiller.putIfNotNull(result, "CONNECTION_START_TIME", connection.connectionStartTime)

        // add mined location info, if it exists
        val location = connection.location
        // The safe call makes a null location skip the whole block, and both coordinates must be
        // non-null; with latitude known but longitude null, altitude, accuracy and every other
        // location column are dropped too.
        if (location?.latitude != null && location.longitude != null) {
            MapFiller.putIfNotNull(result, "ALTITUDE", location.altitude)
            MapFiller.putIfNotNull(result, "LATITUDE", location.latitude)
            MapFiller.putIfNotNull(result, "LONGITUDE", location.longitude)
            MapFiller.putIfNotNull(result, "LOC_ACCURACY", location.accuracy)
            MapFiller.putIfNotNull(result, "LOC_AGE", location.age)
            // The Boolean becomes 1 for true and 0 for false, while null stays null, so the column
            // is handled like the other optional values.
            MapFiller.putIfNotNull(result, "LOC_MOCKING_ENABLED", location.mockingEnabled?.let { if (it) 1 else 0 })
            MapFiller.putIfNotNull(result, "LOC_SPEED", location.speed)
            MapFiller.putIfNotNull(result, "LOC_TIME", location.time)
            MapFiller.putIfNotNull(result, "LOC_PROVIDER", location.provider)
            MapFiller.putIfNotNull(result, "LOC_MSL_ALTITUDE_METERS", location.mslAltitudeMeters)
            MapFiller.putIfNotNull(
                result, "LOC_MSL_ALTITUDE_ACCURACY_METERS",
                location.mslAltitudeAccuracyMeters
            )
            MapFiller.putIfNotNull(
                result, "ALTITUDE_ACCURACY_METERS",
                location.altitudeAccuracyMeters
            )
        }

        // The core Wi-Fi columns are assigned directly and appear even without Wi-Fi data, unlike
        // the three optional ones below.
        result["WF_BSSID"] = connection.wifiBssid
        result["WF_SSID"] = connection.wifiSsid
        result["WF_RSSI"] = connection.wifiRssi
        result["WF_FREQUENCY"] = connection.wifiFrequency
        result["WF_CAPABILITIES"] = connection.wifiCapabilities
        MapFiller.putIfNotNull(result, "WF_CHANNEL_WIDTH", connection.wifiChannelWidth)
        MapFiller.putIfNotNull(result, "WF_STANDARD", connection.wifiStandard)
        MapFiller.putIfNotNull(result, "WF_INFORMATION_ELEMENTS", connection.wifiInformationElements)

        return result
    }

    /**
     * Builds a map with only the information-elements column, under the same key that connection
     * reports use.
     */
    private fun mapPlayWifiInfo(wifi: WifiInfo): Map<String, Any?> {
        val result: MutableMap<String, Any?> = HashMap()
        MapFiller.putIfNotNull(result, "WF_INFORMATION_ELEMENTS", wifi.informationElements)
        return result
    }

    companion object {
        /**
         * Any value other than these two makes map treat its input as a SystemEvent.
         */
        const val TYPE_CONNECTION = 1
        const val TYPE_WEPLAY_INFO = 0

        @JvmStatic
        fun mapDataEvent(type: SystemEvent): TriggerType? {
            // Starts as null, and only the listed branches replace it.
            var result: TriggerType? = null
            when (type) {
                SystemEvent.POWER_CONNECTED,
                SystemEvent.POWER_DISCONNECTED -> result = TriggerType.POWER_STATE

                SystemEvent.DEVICE_SHUTDOWN -> result = TriggerType.DEVICE_SHUTDOWN

                SystemEvent.BATTERY_LOW,
                SystemEvent.BATTERY_OK -> result = TriggerType.BATTERY_STATE

                SystemEvent.SCREEN_ON,
                SystemEvent.SCREEN_OFF -> result = TriggerType.SCREEN_STATE

                // Cellular, Wi-Fi and generic network events all collapse into RADIO_STATE, so the
                // trigger alone cannot tell which radio changed or in which direction.
                SystemEvent.TWO_G_CONNECTED,
                SystemEvent.TWO_G_DISCONNECTED,
                SystemEvent.THREE_G_CONNECTED,
                SystemEvent.THREE_G_DISCONNECTED,
                SystemEvent.FOUR_G_CONNECTED,
                SystemEvent.FOUR_G_DISCONNECTED,
                SystemEvent.FIVE_G_CONNECTED,
                SystemEvent.FIVE_G_DISCONNECTED,
                SystemEvent.FIVE_G_AVAILABLE,
                SystemEvent.FIVE_G_MMWAVE_ENABLED,
                SystemEvent.FIVE_G_MMWAVE_DISABLED,
                SystemEvent.FIVE_G_STANDALONE_CONNECTED,
                SystemEvent.FIVE_G_STANDALONE_DISCONNECTED,
                SystemEvent.CELLULAR_CONNECTED,
                SystemEvent.CELLULAR_DISCONNECTED,
                SystemEvent.WIFI_ON,
                SystemEvent.WIFI_OFF,
                SystemEvent.WIFI_CONNECTED,
                SystemEvent.NETWORK_CONNECTED,
                SystemEvent.WIFI_CONNECTED_TO_SSID,
                SystemEvent.NETWORK_DISCONNECTED,
                SystemEvent.CONNECTION_CHANGED,
                SystemEvent.WIFI_DISCONNECTED -> result = TriggerType.RADIO_STATE

                SystemEvent.WIFI_SCAN -> result = TriggerType.WIFI_SCAN

                // unsupported events map to no trigger
                else -> type.toString()
            }

            // Through map, the event path yields a TriggerType or null rather than a column map,
            // so callers of map must check which kind of result they got.
            return result
        }
    }
}
