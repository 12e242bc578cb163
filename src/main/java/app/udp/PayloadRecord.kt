/*
 * Builds request datagrams and parses reply datagrams for the UDP test, using ByteBuffer's default
 * big-endian order. A sent record keeps its send time with receiveTime -1, and a parsed reply
 * keeps its receive time with sendTime -1.
 */
package app.udp

import java.nio.ByteBuffer

// One datagram of the UDP test. Request: packetIndex (int), responsesPerPacket (short), token (4), 6 validated
// bytes. Reply: packetIndex (int), responseIndex (short), status (byte), token (4), 6 validated bytes, 8 bytes of
// server time in ns since the epoch.
class PayloadRecord(
    val packetIndex: Int,
    val responseIndex: Int,
    val sendTime: Long,
    val receiveTime: Long,
    val status: Int,
    val securityToken: ByteArray,
    val first6bytes: ByteArray,
    val serverVerificationResponseBytes: ByteArray
) {
    /**
     * Reads the 8 server-time bytes as a big-endian long. Any other length, such as the empty
     * array of a reply parsed without verification, gives 0.
     */
    val serverVerificationResponse: Long
        get() = if (serverVerificationResponseBytes.size == 8) ByteBuffer.wrap(serverVerificationResponseBytes).long else 0L

    override fun toString(): String = "PayloadRecord(packet=$packetIndex, response=$responseIndex, status=$status, sent=$sendTime, received=$receiveTime)"

    companion object {
        /**
         * 4 + 2 + 1 + 4 + 6 = 17 bytes, plus 8 of server time, makes 25. A reply parsed without
         * verification must still be at least 25 bytes.
         */
        const val REPLY_SIZE = 25

        fun request(packetIndex: Int, responsesPerPacket: Int, token: ByteArray, first6bytes: ByteArray, size: Int): ByteBuffer {
            // The buffer holds at least the 16-byte header (4 + 2 + 4 + 6) when the token is 4
            // bytes. A larger size leaves trailing zero bytes as padding.
            val buffer = ByteBuffer.allocate(maxOf(size, 16))
            buffer.putInt(packetIndex).putShort(responsesPerPacket.toShort()).put(token).put(first6bytes)
            // clear sets the position to 0 and the limit to capacity, so a write sends the whole
            // buffer: header and padding.
            buffer.clear()
            return buffer
        }

        // Null for a datagram too short to be a reply.
        fun parseReply(data: ByteArray, length: Int, receiveTime: Long, withVerification: Boolean): PayloadRecord? {
            if (length < REPLY_SIZE) return null
            val buffer = ByteBuffer.wrap(data, 0, length)
            val packetIndex = buffer.int
            // The short is signed, so an index above 32767 reads as negative.
            val responseIndex = buffer.short.toInt()
            val status = buffer.get().toInt()
            val token = ByteArray(4).also { buffer.get(it) }
            val validated = ByteArray(6).also { buffer.get(it) }
            val verification = if (withVerification) ByteArray(8).also { buffer.get(it) } else ByteArray(0)
            // sendTime -1 marks that a reply carries no send time.
            return PayloadRecord(packetIndex, responseIndex, -1L, receiveTime, status, token, validated, verification)
        }
    }
}
