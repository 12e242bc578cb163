package measurement

// The UDP tests this section configures; the job runs one of them.
data class UdpConfig(val tests: List<app.udp.UdpTestConfig> = emptyList())
