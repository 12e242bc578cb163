/*
 * Holds one mapper instance per result kind as eagerly created, public read-only fields, so
 * callers share a single instance per kind for the registry's lifetime. Most are plain CodeMapper
 * instances distinguished by their integer argument; several are wrapped in ValueMapper, three of
 * those with a second argument, and two are built on FunctionMapper instead.
 */
package app.location.mapper

class ResultMapperRegistry {
    val coreResultMapper = ValueMapper(CodeMapper(0))
    val endCoreResultMapper = ValueMapper(CodeMapper(2), 0.toByte())
    /**
     * dailyResultMapper is the only entry not built from CodeMapper or FunctionMapper.
     */
    val dailyResultMapper = DailyResultMapper()

    val udpProgressResultMapper = CodeMapper(13)
    val udpVerificationProgressResultMapper =
        CodeMapper(15)
    val latencyResultMapper = ValueMapper(FunctionMapper(2) as Mapper)

    val downloadResultMapper = CodeMapper(1)
    val uploadResultMapper = CodeMapper(17)
    val videoResultMapper = CodeMapper(18)
    val publicIpResultMapper = CodeMapper(6)
    val tracerouteProgressResultMapper =
        CodeMapper(11)
    val throughputDownloadJobResultMapper =
        CodeMapper(8)
    val schedulerInfoResultMapper = CodeMapper(7)
    val throughputUploadJobResultMapper =
        CodeMapper(10)
    val throughputServerResponseJobResultMapper =
        CodeMapper(9)
    val flushConnectionInfoJobResultMapper =
        ValueMapper(CodeMapper(22), '\u0000')
    val icmpJobResultMapper = CodeMapper(3)
    val icmpPingJobResultMapper = CodeMapper(4)
    val icmpTracerouteJobResultMapper =
        CodeMapper(5)
    val wifiScanResultMapper = ValueMapper(CodeMapper(20), 0)
    val assistantJobResultMapper = CodeMapper(21)
    val wifiInformationElementsJobResultMapper =
        CodeMapper(19)
    val httpHeadLatencyJobResultMapper = ValueMapper(FunctionMapper(1))
    val taskLoggerResultMapper = CodeMapper(23)
}
