package model

// One run of the app's speed test as its history keeps it; -1 and NOT_PERFORMED mark parts that did not run.
data class TestResult(
    val rowId: Long,
    val id: Any,
    val timestamp: Long,
    val hopCount: Int,
    val downloadThroughput: Double,
    val downloadResultStatus: Int,
    val uploadThroughput: Double,
    val uploadResultStatus: Int,
    val iperfSpeedDownload: Double,
    val iperfResultStatus: Int,
    val latency: Double,
    val jitter: Double,
    val rtt: Double,
    val icmpResultStatus: Int,
    val networkTypeId: Int,
    val latitude: Double,
    val longitude: Double,
    val qosTestType: Int
)
