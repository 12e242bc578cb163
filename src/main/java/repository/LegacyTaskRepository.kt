/*
 * Reads every row of the legacy table through LegacyDatabaseAccess and converts each row to a
 * TaskItem with the optional TaskMapper.
 */
package repository

import app.domain.TaskItem
import legacy.LegacyDatabaseAccess
import mappers.TaskMapper

// The tasks stored by the SDK's earlier versions (legacy table "tasks").
class LegacyTaskRepository(
    private val database: LegacyDatabaseAccess,
    private val taskMapper: TaskMapper?,
    private val taskRecordMapper: Any?
) {
    /**
     * With a null taskMapper every row yields null, so the returned list is empty.
     */
    fun tasks(): List<TaskItem> = database.rows("tasks").mapNotNull { taskMapper?.map(it) }
}
