/*
 * Checks how MetricsMapper turns SDK records into upload payloads, and how JobResultDataMapper
 * stores a core result as the metrics map of its newest item. Each test builds the mapper from the
 * shared permission mapper and a mode integer, then reads the result by key. A CoreResultItem or
 * Media3Record comes back as a string-keyed map, and a DeviceUploadInput comes back as a
 * JSONObject. Throughout, booleans become 1 or 0, a permission the record leaves unset becomes -1,
 * and null, blank or incomplete values leave their keys out.
 */
package app.report.mapping

import measurement.DeviceUploadInput
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import result.ConnectionDelta
import result.CoreResultItem
import result.Media3Record
import results.CoreResult
import results.ThroughputDownloadJobResult

class MetricsMapperTest {
    /**
     * This is the mapper JobResultDataMapper exposes, so the last test can compare that mapper's
     * output with these maps key for key.
     */
    private val permissions = JobResultDataMapper.PERMISSION_MAPPER

    /**
     * The map method returns a general type, so the result is cast unchecked; in mode 0 a
     * CoreResultItem comes back as a Map.
     */
    @Suppress("UNCHECKED_CAST")
    private fun metrics(item: CoreResultItem) = MetricsMapper(permissions, 0).map(item) as Map<String, Any?>

    @Test
    fun coreItemBecomesItsUploadKeys() {
        // Each nested section sets only one or two fields, so each key prefix (PM_, SS_, WF_,
        // LOC_) can be checked on its own.
        val map = metrics(CoreResultItem(
            id = 5, time = 1000, name = "CORE", androidSdk = 35, appVersionCode = 12, clientVersionCode = 7,
            permissions = CoreResultItem.Permissions(readPhoneState = true, accessFineLocation = false),
            location = CoreResultItem.Location(latitude = 51.5, longitude = -0.1, mockingEnabled = false),
            serviceState = CoreResultItem.ServiceState(isManual = true, roaming = false),
            telephony = CoreResultItem.Telephony(callState = 0, isNetworkRoaming = null),
            wifi = CoreResultItem.Wifi(ssid = "home", hiddenSsid = true),
            connection = ConnectionDelta(id = "c1", startTime = 900)
        ))
        // The id literal is an Int, but _id is compared as Long 5, so the mapper widens ids.
        assertEquals(5L, map["_id"])
        assertEquals(12, map["APP_VRS_CODE"])
        assertEquals(12, map["CLIENT_VRS_CODE"]) // metrics mode: the app version code
        // Permissions encode as 1 for granted and 0 for denied; accessWifiState is never given, so
        // its key is still written, with -1.
        assertEquals(listOf(1, 0, -1), listOf("PM_READ_PHONE_STATE", "PM_ACCESS_FINE_LOCATION", "PM_ACCESS_WIFI_STATE").map { map[it] })
        assertEquals(51.5, map["LATITUDE"])
        assertEquals(0, map["LOC_MOCKING_ENABLED"])
        // isManual true gives 1, roaming false gives 0, and hiddenSsid true gives 1.
        assertEquals(listOf(1, 0, 1), listOf("SS_IS_MANUAL", "SS_ROAMING", "WF_HIDDEN_SSID").map { map[it] })
        assertEquals("c1", map["CONNECTION_ID"])
        // A callState of 0 is kept, so zero is a real value here and not treated as absent.
        assertEquals(0, map["CALL_STATE"])
        // absent values leave their keys out: a null roaming flag, a missing subscription, an unknown altitude
        assertFalse(map.containsKey("IS_NETWORK_ROAMING") || map.containsKey("SB_ACTIVE_COUNT") || map.containsKey("ALTITUDE"))
        // Every Boolean field was turned into an Int, so no value in the map may still be a
        // Boolean.
        assertTrue(map.values.none { it is Boolean })
    }

    @Test
    fun locationNeedsBothCoordinatesAndPermissionsTheirRecord() {
        // The location has latitude and altitude but no longitude, and no Permissions object is
        // given at all.
        val map = metrics(CoreResultItem(id = 1, time = 1, name = "CORE", androidSdk = 35,
            location = CoreResultItem.Location(latitude = 51.5, altitude = 20.0),
            locationSettings = CoreResultItem.LocationSettings(true)))
        // LocationSettings alone still maps, with true giving 1.
        assertEquals(1, map["LOC_ENABLED"])
        // A location without both coordinates drops all its keys, altitude included, and a missing
        // Permissions object writes no PM_ keys, unlike the -1 entries of the first test.
        assertTrue(map.keys.none { it.startsWith("PM_") || it == "LATITUDE" || it == "ALTITUDE" })
    }

    @Test
    fun sdkInfoRecordBecomesItsMap() {
        // Mode 1 with a Media3Record gives the map of an SDK info record.
        @Suppress("UNCHECKED_CAST")
        val map = MetricsMapper(permissions, 1).map(Media3Record(
            id = 3, taskId = 2, name = "info", jobType = "SCHEDULER_INFO", time = 10, networkRoaming = true,
            clientVersionCode = 4, readPhoneState = false, exoplayerVersion = " ", media3Version = "1.3.1",
            media3DashAvailable = false, connection = ConnectionDelta(id = "c2")
        )) as Map<String, Any?>
        // networkRoaming true gives 1 under NETWORK_ROAMING, a different key from the core item's
        // IS_NETWORK_ROAMING.
        assertEquals(1, map["NETWORK_ROAMING"])
        // This record's own clientVersionCode, 4, is used here, unlike the core item in mode 0.
        assertEquals(4, map["CLIENT_VRS_CODE"])
        assertEquals(0, map["PM_READ_PHONE_STATE"])
        assertEquals("1.3.1", map["MEDIA3_VERSION"])
        assertEquals(0, map["MEDIA3_DASH_AVAILABLE"])
        assertEquals("c2", map["CONNECTION_ID"])
        // The single-space exoplayerVersion counts as absent, and a connection without startTime
        // writes no CONNECTION_START_TIME.
        assertFalse(map.containsKey("EXOPLAYER_VERSION") || map.containsKey("CONNECTION_START_TIME"))
    }

    @Test
    fun deviceUploadBodyIsJson() {
        // Mode 2 with a DeviceUploadInput returns a JSONObject rather than a Map.
        val json = MetricsMapper(permissions, 2).map(DeviceUploadInput(
            model = "Pixel", manufacturer = "Google", tosAppVersionCode = 3, phoneType = 1, tosTime = 100,
            clientCode = "cc", deviceIdTime = 50, packageName = "a.b", installedSdkPackages = listOf("x", "y"),
            androidTargetSdk = 34, isCoreEnabled = true, isSpeedCellEnabled = false, isSpeedWifiEnabled = true,
            tosGooglePlayServicesVersion = 0, readPhoneState = true, phoneCount = null, timezoneId = ""
        )) as JSONObject
        // INSTALLED_SDKS is the size of installedSdkPackages, 2 for [x, y], not the list itself.
        assertEquals(2, json.getInt("INSTALLED_SDKS"))
        assertEquals(1, json.get("PM_READ_PHONE_STATE"))
        // The input carries no wifi-state flag, so the key is written with -1.
        assertEquals(-1, json.get("PM_ACCESS_WIFI_STATE"))
        assertEquals(listOf(1, 0), listOf(json.get("IS_CORE_ENABLED"), json.get("IS_SPEED_CELL_ENABLED")))
        // No input field gives SDK_GENERATION, so the mapper supplies 4 itself.
        assertEquals(4, json.get("SDK_GENERATION"))
        // A null phoneCount and an empty timezoneId both drop their keys.
        assertFalse(json.has("PHONE_COUNT") || json.has("TIMEZONE_ID") || json.has("SKU"))
    }

    // What a task run stores for upload (SDK locator's result data mapper): a core result's newest item as its metrics map.
    @Test
    fun uploadedResultIsTheMetricsMapOfTheNewestItem() {
        // The older copy differs only in id and sits first in the list.
        val newest = CoreResultItem(id = 2, time = 20, name = "CORE", androidSdk = 35, isConnected = true)
        val json = JobResultDataMapper().map(CoreResult(1, 1, "quick", "CORE", 20, listOf(newest.copy(id = 1), newest)))
        // The key sets must match exactly, so the stored JSON adds nothing beyond the item's
        // metrics map.
        assertEquals(metrics(newest).keys, json.keys().asSequence().toSet())
        // isConnected true arrives as 1, under the same Boolean-to-Int rule.
        assertEquals(1, json.get("IS_CONNECTED"))
        // A throughput download result maps to an empty JSONObject of length 0.
        assertEquals(0, JobResultDataMapper().map(ThroughputDownloadJobResult(1, 1, "t", "THROUGHPUT_DOWNLOAD", 1, 1.0, 0)).length())
    }
}
