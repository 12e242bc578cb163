package measurement

// The UDP tests this section configures; the job runs one of them.
data class UdpVerificationConfig(val tests: List<app.udp.UdpTestConfig> = emptyList())
