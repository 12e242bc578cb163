/*
 * One task's full configuration: where its data goes, its schedule and jobs, the triggers that
 * start or interrupt it, data limits, delay groups and priority.
 */
package app.model

import app.domain.DataUsageLimits

/**
 * As a data class, equality and hashing cover every field, while id is only the name. Two configs
 * with one name share an id yet can compare unequal.
 */
data class TaskConfig(
    val name: String,
    val dataEndpoint: String,
    val schedule: ScheduleConfig,
    val jobs: List<String>,
    val executionTriggers: List<String>,
    val interruptionTriggers: List<String>,
    val isNetworkIntensive: Boolean,
    val useCrossTaskDelay: Boolean,
    val rescheduleOnFailFromThisTaskOnwards: String,
    val rescheduleOnInterruptFromThisTaskOnwards: String,
    val configOverride: ConfigOverride?,
    val dataUsageLimits: DataUsageLimits,
    val excludedFromSdkDataUsageLimits: Boolean,
    val crossTaskDelayGroups: List<String>,
    val priority: Int,
    val wifiSsidRegex: String?,
    val savePartialJobsResults: Boolean,
    val shouldLogEvents: Boolean
) {
    // A task config is known by its name.
    val id: String get() = name
}
