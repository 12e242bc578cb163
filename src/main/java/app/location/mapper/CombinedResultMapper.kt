/*
 * Merges the job results produced for one test into a single TestResult row. convert routes each
 * result into one slot per kind by its type string, so a later result of the same type replaces an
 * earlier one, and then builds the row from those slots. Id and timestamp come from the first
 * filled slot in a fixed priority, and any absent kind leaves its fields at sentinel values such
 * as -1, 0 or NOT_PERFORMED.
 */
package app.location.mapper

import job.JobResult
import status.ResultCode
import jobresult.CoreResult
import jobresult.IcmpJobResult
import jobresult.IcmpPingJobResult
import jobresult.IcmpTracerouteJobResult
import jobresult.ThroughputServerResponseJobResult
import jobresult.ThroughputDownloadJobResult
import jobresult.ThroughputUploadJobResult
import measurement.QosTestType
import model.TestResult

internal class CombinedResultMapper : Converter<List<JobResult>, TestResult?> {

    override fun convert(input: List<JobResult>): TestResult? {
        var iperfResult: ThroughputServerResponseJobResult? = null
        var pingResult: IcmpPingJobResult? = null
        var tracerouteResult: IcmpTracerouteJobResult? = null
        var icmpResult: IcmpJobResult? = null
        var downloadResult: ThroughputDownloadJobResult? = null
        var uploadResult: ThroughputUploadJobResult? = null
        var coreResult: CoreResult? = null

        // Unlisted type strings are skipped silently; each cast assumes the type string matches
        // the concrete class, and a mismatch throws ClassCastException.
        input.forEach { jobResult ->
            when (jobResult.type()) {
                "THROUGHPUT_ICMP_PING" -> pingResult = jobResult as IcmpPingJobResult
                "THROUGHPUT_ICMP_TRACEROUTE" -> tracerouteResult = jobResult as IcmpTracerouteJobResult
                "THROUGHPUT_SERVER_RESPONSE" -> iperfResult = jobResult as ThroughputServerResponseJobResult
                "CORE" -> coreResult = jobResult as CoreResult
                "THROUGHPUT_ICMP" -> icmpResult = jobResult as IcmpJobResult
                "THROUGHPUT_DOWNLOAD" -> downloadResult = jobResult as ThroughputDownloadJobResult
                "THROUGHPUT_UPLOAD" -> uploadResult = jobResult as ThroughputUploadJobResult
            }
        }

        // Priority is server response, ping, traceroute, ICMP, download, upload; the core result
        // is never consulted here. With only upload and ping present, the id comes from ping.
        val id = iperfResult?.id
            ?: pingResult?.id
            ?: tracerouteResult?.id
            ?: icmpResult?.id
            ?: downloadResult?.id
            ?: uploadResult?.id
            ?: ""

        val timestamp = iperfResult?.timestamp
            ?: pingResult?.timestamp
            ?: tracerouteResult?.timestamp
            ?: icmpResult?.timestamp
            ?: downloadResult?.timestamp
            ?: uploadResult?.timestamp
            ?: 0L

        // Prefer the first successful core item, otherwise fall back to the first one
        val bestCore = coreResult?.items?.firstOrNull { it.status?.successful == true }
            ?: coreResult?.items?.firstOrNull()

        // rowId is fixed at 0; rtt and icmpResultStatus take the ping result first and fall back
        // to the plain ICMP result, while hop count, network type and coordinates all come from
        // the chosen core item.
        return TestResult(
            rowId = 0L,
            id = id,
            timestamp = timestamp,
            hopCount = bestCore?.hopCount ?: -1,
            downloadThroughput = downloadResult?.throughput ?: -1.0,
            downloadResultStatus = downloadResult?.resultStatus ?: ResultCode.NOT_PERFORMED.value,
            uploadThroughput = uploadResult?.throughput ?: -1.0,
            uploadResultStatus = uploadResult?.resultStatus ?: ResultCode.NOT_PERFORMED.value,
            iperfSpeedDownload = iperfResult?.speed ?: -1.0,
            iperfResultStatus = iperfResult?.resultStatus ?: ResultCode.NOT_PERFORMED.value,
            latency = iperfResult?.latency ?: -1.0,
            jitter = iperfResult?.jitter ?: -1.0,
            rtt = pingResult?.rtt ?: icmpResult?.rtt ?: -1.0,
            icmpResultStatus = pingResult?.resultCode ?: icmpResult?.resultCode
                ?: ResultCode.NOT_PERFORMED.value,
            networkTypeId = bestCore?.connectionInfo?.networkTypeId ?: -1,
            latitude = bestCore?.location?.latitude ?: 0.0,
            longitude = bestCore?.location?.longitude ?: 0.0,
            qosTestType = if (downloadResult != null && uploadResult != null) {
                // Chosen only when both download and upload results are present; a download alone,
                // or no throughput results at all, is labelled SERVER_RESPONSE.
                QosTestType.UPLOAD_DOWNLOAD.value
            } else {
                QosTestType.SERVER_RESPONSE.value
            }
        )
    }
}
