/*
 * Holds one task's schedule settings. scheduleType is a raw string, which ScheduleType.fromName
 * can turn into the enum.
 */
package app.model

data class ScheduleConfig(
    val initialDelayInMs: Long,
    val repeatPeriodInMs: Long,
    val repeatCount: Int,
    val manualExecution: Boolean,
    val consentRequired: Boolean,
    val scheduleType: String,
    val spacingDelayInMs: Long
)
