/*
 * Checks ReportMapper, which is built with a mode integer. In mode 1 it maps a ConnectionReport to
 * a row map, and in mode 0 a WifiInfo to at most one key. In mode 2 it maps a SystemEvent to the
 * TriggerType group that event belongs to. The companion mapDataEvent groups events the same way
 * and returns null for an event outside any group.
 */
package app.report.mapping

import app.report.model.ConnectionReport
import app.report.model.WifiInfo
import app.system.SystemEvent
import app.trigger.TriggerType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import result.CoreResultItem

class ReportMapperTest {
    @Test
    fun connectionReportBecomesItsRow() {
        val report = ConnectionReport(id = 9, time = 100, name = "CONNECTION", clientVersionCode = 3, connectionId = "c1",
            location = CoreResultItem.Location(latitude = 1.5, longitude = 2.5, mockingEnabled = true), wifiSsid = "home")
        // The result is cast because map returns a general type.
        val row = ReportMapper(1).map(report) as Map<*, *>
        // The report id 9 comes back as Long 9.
        assertEquals(9L, row["_id"])
        assertEquals(3, row["CLIENT_VRS_CODE"])
        assertEquals("c1", row["CONNECTION_ID"])
        assertEquals(2.5, row["LONGITUDE"])
        // mockingEnabled true gives 1.
        assertEquals(1, row["LOC_MOCKING_ENABLED"])
        assertEquals("home", row["WF_SSID"])
        // plain columns stay as null, optional ones are left out
        assertTrue(row.containsKey("WF_BSSID") && row["WF_BSSID"] == null)
        assertFalse(row.containsKey("WF_CHANNEL_WIDTH") || row.containsKey("CONNECTION_START_TIME"))

        // A location with latitude and altitude but no longitude drops LATITUDE and ALTITUDE as
        // well.
        val noLongitude = ReportMapper(1).map(report.copy(location = CoreResultItem.Location(latitude = 1.5, altitude = 3.0))) as Map<*, *>
        assertFalse(noLongitude.containsKey("LATITUDE") || noLongitude.containsKey("ALTITUDE"))
    }

    @Test
    fun wifiInformationElements() {
        // The information-elements string passes through unchanged under a single key.
        assertEquals(mapOf("WF_INFORMATION_ELEMENTS" to "[0,4]"), ReportMapper(0).map(WifiInfo("[0,4]")))
        // A null value gives an empty map, not a map holding null.
        assertEquals(emptyMap<String, Any?>(), ReportMapper(0).map(WifiInfo(null)))
    }

    @Test
    fun systemEventBecomesItsTriggerGroup() {
        // SCREEN_OFF falls under the SCREEN_STATE group.
        assertEquals(TriggerType.SCREEN_STATE, ReportMapper(2).map(SystemEvent.SCREEN_OFF))
        assertEquals(TriggerType.POWER_STATE, ReportMapper.mapDataEvent(SystemEvent.POWER_CONNECTED))
        assertEquals(TriggerType.BATTERY_STATE, ReportMapper.mapDataEvent(SystemEvent.BATTERY_LOW))
        assertEquals(TriggerType.RADIO_STATE, ReportMapper.mapDataEvent(SystemEvent.FIVE_G_AVAILABLE))
        assertEquals(TriggerType.WIFI_SCAN, ReportMapper.mapDataEvent(SystemEvent.WIFI_SCAN))
        // An app-in-foreground event belongs to no trigger group, so the result is null.
        assertNull(ReportMapper.mapDataEvent(SystemEvent.APP_IN_FOREGROUND))
    }
}
