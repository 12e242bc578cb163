package summary

// What the results screen shows about the test just saved; connectionCode is the raw type code.
class SpeedTestSummary(
    val ping: Int,
    val connectionType: ConnectionType,
    val connectionCode: Int,
    val provider: String,
    val serverName: String
)
