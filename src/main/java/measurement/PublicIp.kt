/*
 * Public IP reading, valid only with non-negative type and time and a non-blank IP.
 */
package measurement

data class PublicIp(val networkConnectionType: Int, val ip: String?, val time: Long, val isNotVpn: Boolean?) {
    val isValid: Boolean
        get() = networkConnectionType > -1 && !ip.isNullOrBlank() && time > -1
}
