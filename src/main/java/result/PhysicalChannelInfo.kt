/*
 * Holds one optional physical-channel config string and the time it was taken.
 */
package result

data class PhysicalChannelInfo(val configString: String? = null, val timestamp: Long? = null)
