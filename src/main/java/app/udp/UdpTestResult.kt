/*
 * A mutable holder filled field by field. Counts start at 0, address strings empty, time arrays
 * null and payload lists empty.
 */
package app.udp

// What one UDP test run measured, before the session turns it into its record.
class UdpTestResult {
    var testName: String? = null
    var packetCount = 0
    var packetSize = 0
    var packetInterval = 0L
    var responsesPerPacket = 0f
    var resolvedAddress = ""
    var serverHost = ""
    var sendTimes: LongArray? = null
    var receiveTimes: LongArray? = null
    var packetPayloadsSent: List<PayloadRecord> = emptyList()
    var packetPayloadsReceived: List<PayloadRecord> = emptyList()
}
