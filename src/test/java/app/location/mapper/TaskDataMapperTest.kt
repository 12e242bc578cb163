/*
 * Tests TaskDataMapper in both directions. One pair of tests maps a Location to a stored
 * LocationFix and back, with fields gated by the SDK level passed through DeviceSdk. The other
 * maps job results to TaskRecord rows and back, choosing the result class by the record's job
 * type. The mapper is built with different constructor arguments for each kind of mapping. Koin is
 * stopped after each test because the Application starts it anew.
 */
package app.location.mapper

import android.location.Location
import android.os.Bundle
import app.calendar.style.CalendarItemStyle
import app.locator.DeviceSdk
import measurement.LocationFix
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import result.CoreResultItem
import results.CoreResult
import results.ThroughputDownloadJobResult
import task.TaskRecord

@RunWith(RobolectricTestRunner::class)
class TaskDataMapperTest {
    // the app starts Koin for each test
    @After
    fun stopApp() = stopKoin()

    /**
     * 1_500_999_999 ns is stored as 1500 ms and comes back as 1_500_000_000 ns, so the
     * sub-millisecond part is dropped; the satellite count travels in the extras bundle.
     */
    private val fix = Location("gps").apply {
        latitude = 51.5; longitude = -0.1; accuracy = 5f; time = 1000
        elapsedRealtimeNanos = 1_500_999_999
        // Both are set, but at SDK 33 the stored MSL altitude is null, and at SDK 25 the vertical
        // accuracy is null too.
        mslAltitudeMeters = 30.0; verticalAccuracyMeters = 2f
        extras = Bundle().apply { putInt("satellites", 7) }
    }

    @Test
    fun locationToStoredFixAndBack() {
        val stored = TaskDataMapper(DeviceSdk(34), CalendarItemStyle()).map(fix) as LocationFix
        assertEquals(listOf(51.5, -0.1), listOf(stored.latitude, stored.longitude))
        assertEquals(1500L, stored.elapsedRealtimeMillis)
        assertEquals(7, stored.satellites)
        assertEquals(30.0, stored.mslAltitudeMeters)
        val back = TaskDataMapper(DeviceSdk(34), CalendarItemStyle()).convert(stored) as Location
        assertEquals(7, back.extras!!.getInt("satellites"))
        assertEquals(1_500_000_000L, back.elapsedRealtimeNanos)
        assertEquals(30.0, back.mslAltitudeMeters, 0.0)
    }

    @Test
    fun mslAltitudeOnlyWhereTheDeviceSupportsIt() {
        val mapper = TaskDataMapper(DeviceSdk(33), CalendarItemStyle())
        val stored = mapper.map(fix) as LocationFix
        assertNull(stored.mslAltitudeMeters)
        assertEquals(2f, stored.verticalAccuracyMeters)
        // Even a stored fix that carries an MSL altitude converts to a Location without one at SDK
        // 33.
        assertFalse((mapper.convert(stored.copy(mslAltitudeMeters = 30.0)) as Location).hasMslAltitude())
        assertNull((TaskDataMapper(DeviceSdk(25), CalendarItemStyle()).map(fix) as LocationFix).verticalAccuracyMeters)
    }

    @Test
    fun taskRecordToJobResultByTaskTypeAndBack() {
        val mapper = TaskDataMapper(CalendarItemStyle(), JobResultMapper())
        val core = CoreResult(4, 2, "daily", "CORE", 100, listOf(CoreResultItem(1, 100, "CORE", 35,
            wifi = CoreResultItem.Wifi(ssid = "home", hiddenSsid = false), location = CoreResultItem.Location(1.5, 2.5))))
        val record = mapper.convert(core) as TaskRecord
        // The record takes the result's id 4, task id 2, type CORE and name daily.
        assertEquals(listOf<Any>(4L, 2L, "CORE", "daily"), listOf(record.id, record.taskId, record.jobType, record.taskName))
        // the stored row's id replaces the id in the payload
        assertEquals(core.copy(id = 99), mapper.map(record.copy(id = 99)))

        val download = ThroughputDownloadJobResult(5, 2, "speed", "THROUGHPUT_DOWNLOAD", 100, 42.5, 0)
        // A download result survives convert then map unchanged.
        assertEquals(download, mapper.map(mapper.convert(download)))
        // a payload of another result type, a type that stores no result, and an unknown type give none
        assertNull(mapper.map(record.copy(jobType = "THROUGHPUT_DOWNLOAD")))
        assertNull(mapper.map(record.copy(jobType = "SEND_RESULTS")))
        assertNull(mapper.map(record.copy(jobType = "NO_SUCH_TYPE")))
    }
}
