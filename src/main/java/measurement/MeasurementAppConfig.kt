/*
 * Holds the enabled measurement flags and the session-update-skipped switch; isEnabled answers by
 * membership in enabledFlags.
 */
package measurement

class MeasurementAppConfig {
    @JvmField
    val enabledFlags = HashSet<MeasurementFlags>()

    @JvmField
    var sessionUpdateSkipped = false

    fun isSessionUpdateSkipped() = sessionUpdateSkipped

    fun isEnabled(appId: String?, flag: MeasurementFlags) = flag in enabledFlags
}
