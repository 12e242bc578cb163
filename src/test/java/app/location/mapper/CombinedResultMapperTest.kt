/*
 * Feeds CombinedResultMapper lists of job results of different types and checks the one combined
 * record it returns. The first test mixes a core result, a download and a timed-out
 * server-response result. It checks which input each field comes from, and the -1 and
 * NOT_PERFORMED values for jobs absent from the list. The second test checks that download plus
 * upload selects the upload-download test type, and that a lone core result still converts.
 */
package app.location.mapper

import measurement.QosTestType
import org.junit.Assert.assertEquals
import org.junit.Test
import probe.ResultCode
import result.CoreResultItem
import results.CoreResult
import results.SpeedTestResult
import results.ThroughputDownloadJobResult
import results.ThroughputUploadJobResult

class CombinedResultMapperTest {
    /**
     * Id 11, timestamp 500, throughput 42.5, completed.
     */
    private val download = ThroughputDownloadJobResult(11, 1, "speed", "THROUGHPUT_DOWNLOAD", 500, 42.5, ResultCode.COMPLETED.value)
    /**
     * Of the two items, only the second (status true, 3 hops, network 13, longitude 2.5) supplies
     * the combined values; the first item's 9 hops never appear.
     */
    private val core = CoreResult(10, 1, "speed", "CORE", 400, listOf(
        CoreResultItem(1, 400, "CORE", 35, status = CoreResultItem.Status(false), hopCount = 9),
        CoreResultItem(2, 401, "CORE", 35, status = CoreResultItem.Status(true), hopCount = 3,
            connectionInfo = CoreResultItem.ConnectionInfo(13), location = CoreResultItem.Location(latitude = 1.5, longitude = 2.5))
    ))

    // The server-response job's result as NetworkTestTask builds it.
    private fun serverResponse(status: Int) = SpeedTestResult(12, 1, "speed", 600, "", "THROUGHPUT_SERVER_RESPONSE",
        20.0, null, null, null, 4.0, null, null, null, null, null, null, null, null, null, null, status,
        null, null, null, null, null, null, null)

    @Test
    fun picksEachResultByTypeAndFillsWhatDidNotRun() {
        val result = CombinedResultMapper().convert(listOf(core, download, serverResponse(ResultCode.TIMEOUT.value)))!!
        // Id and timestamp come from the server-response result (12, 600), not from the core
        // result (10) or the download (11).
        assertEquals(12L, result.id)
        assertEquals(600L, result.timestamp)
        assertEquals(3, result.hopCount)
        assertEquals(13, result.networkTypeId)
        assertEquals(2.5, result.longitude, 0.0)
        assertEquals(42.5, result.downloadThroughput, 0.0)
        assertEquals(ResultCode.COMPLETED.value, result.downloadResultStatus)
        assertEquals(20.0, result.latency, 0.0)
        assertEquals(4.0, result.jitter, 0.0)
        assertEquals(ResultCode.TIMEOUT.value, result.iperfResultStatus)
        // No upload or ICMP result is in the list, so their numbers are -1 and their statuses
        // NOT_PERFORMED.
        assertEquals(-1.0, result.uploadThroughput, 0.0)
        assertEquals(ResultCode.NOT_PERFORMED.value, result.uploadResultStatus)
        assertEquals(-1.0, result.rtt, 0.0)
        assertEquals(ResultCode.NOT_PERFORMED.value, result.icmpResultStatus)
        assertEquals(QosTestType.SERVER_RESPONSE.value, result.qosTestType)
    }

    @Test
    fun downloadAndUploadMakeAnUploadDownloadTest() {
        val upload = ThroughputUploadJobResult(13, 1, "speed", "THROUGHPUT_UPLOAD", 700, 8.0, ResultCode.COMPLETED.value)
        val result = CombinedResultMapper().convert(listOf(upload, download))!!
        // Without a server-response result the download's id 11 is used, and without a core result
        // hopCount stays -1.
        assertEquals(11L, result.id)
        assertEquals(-1, result.hopCount)
        assertEquals(QosTestType.UPLOAD_DOWNLOAD.value, result.qosTestType)
        // A core result alone gives a non-null result with an empty id.
        assertEquals("", CombinedResultMapper().convert(listOf(core))!!.id)
    }
}
