/*
 * The QoS test kinds, each with a fixed integer code, 0 or 1.
 */
package measurement

enum class QosTestType(val value: Int) {
    UPLOAD_DOWNLOAD(0),
    SERVER_RESPONSE(1)
}
