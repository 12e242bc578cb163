/*
 * Outcome codes of a probe run; value is the integer put in its results.
 */
package probe

// Status of a server-response probe run.
enum class ResultCode(val value: Int) {
    COMPLETED(0), ERROR(1), TIMEOUT(2), SEND_PACKET_ERROR(3), DNS_ERROR(4), SOCKET_OPEN_FAILURE(5), CONNECTION_CHANGED(6), NOT_PERFORMED(7)
}
