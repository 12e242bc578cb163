package app.udp

// One UDP test: the server, the packets to send, the replies wanted per packet and how long to wait for them.
data class UdpTestConfig(
    val testName: String,
    val serverHost: String,
    val serverPort: Int,
    val packetCount: Int,
    val packetSize: Int,
    val packetInterval: Long,
    val responsesPerPacket: Int = 1,
    val timeoutMs: Long = 2_000L,
    val localPort: Int = 0,
    val receiverType: Int = 0,
    val validationMode: Int? = null,
    val validationAlgorithm: Int = 0
)
