/*
 * Holds optional eSIM readings: an enabled flag, an OS version string and a card id.
 */
package result

data class EsimInfo(val isEnabled: Boolean? = null, val osVersion: String? = null, val cardIdForDefaultEuicc: Int? = null)
