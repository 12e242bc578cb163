/*
 * Stores GSM, CDMA and EVDO signal readings as raw Ints, plus a string form and a time, all
 * optional.
 */
package result

data class SignalStrengthInfo(
    val gsmSignalStrength: Int? = null, val gsmBitErrorRate: Int? = null, val cdmaDbm: Int? = null,
    val cdmaEcio: Int? = null, val evdoDbm: Int? = null, val evdoEcio: Int? = null, val evdoSnr: Int? = null,
    val stringValue: String? = null, val time: Long? = null
)
