/*
 * Refuses a slot when any taken slot divides down to the same packet; with 3 responses per packet,
 * slots 6, 7 and 8 all map to packet 2. Expects packetCount replies.
 */
package app.udp

import app.time.TimeProvider
import java.nio.channels.DatagramChannel

// Takes the first reply of each packet only.
class TypeOneUdpReceiver(
    config: UdpTestConfig, channel: DatagramChannel, listener: UdpTestListener, resultCallback: UdpResultCallback?,
    clock: TimeProvider, verifyResponses: Boolean
) : UdpReceiver(config, channel, listener, resultCallback, clock, verifyResponses) {
    override fun accepts(record: PayloadRecord, slot: Int, taken: Set<Int>) =
        taken.none { it / config.responsesPerPacket == record.packetIndex }

    override fun expected() = config.packetCount
}
