/*
 * Exercises helpers called on i_2 and a reader built with i_2 instances, under Robolectric. It
 * checks the element encoding with and without limits, the service-state reader with a
 * registration built in code, and the limits JSON with full, partial and badly typed input.
 */
package io.sentry.hints

import android.net.wifi.ScanResult.InformationElement
import android.telephony.AccessNetworkConstants
import android.telephony.NetworkRegistrationInfo
import android.telephony.ServiceState
import android.telephony.TelephonyManager
import app.job.EncodedInformationElement
import app.locator.DeviceSdk
import app.settings.AppStatusMode
import app.usage.SdkDataUsageLimits
import com.raltatia.sdk.common.measurements.base.ServiceStateStringParser
import measurement.LocationConfig2
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import tasks.TaskScheduler

@RunWith(RobolectricTestRunner::class)
class SdkReadersTest {
    // the app starts Koin for each test
    @After
    fun stopApp() = stopKoin()

    @Test
    fun wifiInformationElementsAreCappedByCountAndBytes() {
        val elements = listOf(InformationElement(0, 0, byteArrayOf(1, 2, 3, 4)), InformationElement(255, 35, byteArrayOf(9)), InformationElement(7, 0, byteArrayOf(5)))
        // With limits 2 and 3, only the first two elements come back, each keeping its two numeric
        // fields. The first element's four bytes also encode to a shorter string than the
        // unlimited run on the next line gives.
        assertEquals(listOf(EncodedInformationElement("AQID", 0, 0), EncodedInformationElement("CQ==", 255, 35)), i_2.parseInformationElements(elements, LocationConfig2(0, 0L, true, 2, 3)))
        // Passing -1 for both limits lifts them, so all three elements return with their full
        // data.
        assertEquals(listOf("AQIDBA==", "CQ==", "BQ=="), i_2.parseInformationElements(elements, LocationConfig2(0, 0L, true, -1, -1)).map { it.data })
    }

    @Test
    fun serviceStateReaderTakesTheNrStateFromTheRegistrations() {
        val registration = NetworkRegistrationInfo.Builder().setDomain(NetworkRegistrationInfo.DOMAIN_PS)
            .setTransportType(AccessNetworkConstants.TRANSPORT_TYPE_WWAN).setRegistrationState(NetworkRegistrationInfo.REGISTRATION_STATE_HOME)
            .setAccessNetworkTechnology(TelephonyManager.NETWORK_TYPE_LTE).build()
        registration.setNrState(NetworkRegistrationInfo.NR_STATE_CONNECTED)
        val state = ServiceState().apply { addNetworkRegistrationInfo(registration); setChannelNumber(1300) }
        val reader = TaskScheduler(ServiceStateStringParser(), DeviceSdk(35), i_2(0), i_2(0))
        // The second argument is null, yet the reader fills three fields from the state alone and
        // leaves configRepository null.
        reader.onServiceStateChanged(state, null)
        assertEquals(listOf<Any?>(3, 3, "1300"), listOf(reader.executionChecker, reader.taskRepository, reader.networkTrafficRepository))
        assertNull(reader.configRepository)
    }

    @Test
    fun dataUsageLimitsRoundTripThroughJsonAndFallBackPerField() {
        val limits = SdkDataUsageLimits(500L, 30L, AppStatusMode.BACKGROUND)
        val fallback = SdkDataUsageLimits(1000L, 7L, AppStatusMode.ANY)
        assertEquals(limits, i_2.limitsFromJson(i_2.limitsToJson(limits), fallback))
        // A partial object falls back field by field: days 5 replaces only the second value, and
        // the other two come from the fallback.
        assertEquals(SdkDataUsageLimits(1000L, 5L, AppStatusMode.ANY), i_2.limitsFromJson(JSONObject().put("days", 5), fallback))
        // A days value that is not a number is not taken, so the result equals the fallback.
        assertEquals(fallback, i_2.limitsFromJson(JSONObject().put("days", "many"), fallback))
    }
}
