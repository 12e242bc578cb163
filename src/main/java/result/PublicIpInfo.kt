/*
 * Holds the last public IP, its timestamp and a string of recent IPs, all optional.
 */
package result

data class PublicIpInfo(val lastPublicIp: String? = null, val timestamp: Long? = null, val lastPublicIps: String? = null)
