/*
 * expected() is Int.MAX_VALUE, so the receive loop never ends by count. Only the timeout closing
 * the channel, or another IO error, ends it.
 */
package app.udp

import app.time.TimeProvider
import java.nio.channels.DatagramChannel

// Takes every reply slot and listens until the deadline, so late replies are counted too.
class TypeTwoUdpReceiver(
    config: UdpTestConfig, channel: DatagramChannel, listener: UdpTestListener, resultCallback: UdpResultCallback?,
    clock: TimeProvider, verifyResponses: Boolean
) : UdpReceiver(config, channel, listener, resultCallback, clock, verifyResponses) {
    override fun accepts(record: PayloadRecord, slot: Int, taken: Set<Int>) = slot !in taken

    override fun expected() = Int.MAX_VALUE
}
