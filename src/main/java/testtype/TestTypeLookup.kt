/*
 * Matches enum names exactly and case-sensitively; a null name never matches.
 */
package testtype

import tasks.TaskType

object TestTypeLookup {
    // The task type named by a stored job type, or null for an unknown name.
    @JvmStatic
    fun fromString(name: String?): TaskType? = TaskType.values().firstOrNull { it.name == name }
}
