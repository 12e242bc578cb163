package headerstats

// The stats screen's header: the number of tests and their mean speeds and ping.
data class HeaderStates(
    val testCount: Int,
    val averageDownload: Double,
    val averageUpload: Double,
    val averagePing: Double
)
