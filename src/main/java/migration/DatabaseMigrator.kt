/*
 * Callers set the repository fields, then call migrateTables and migrateSettings. Each step reads
 * from a legacy source and writes into the matching current store, and quietly does nothing when
 * its required fields are null.
 */
package migration

import android.database.sqlite.SQLiteOpenHelper
import com.google.android.gms.internal.measurement.Q1_2
import jobs.TaskRepository
import legacy.LegacyDatabaseAccess
import preferences.SdkInSdkPreferenceRepository
import repository.LegacyTaskRepository

// Moves the legacy database's tasks and settings (legacy table "key_value") into the current stores.
class DatabaseMigrator {
    @JvmField var legacyTaskRepository: LegacyTaskRepository? = null
    @JvmField var taskRepository: TaskRepository? = null
    @JvmField var legacyKeyValueRepository: Q1_2? = null
    @JvmField var keyValueRepository: Any? = null
    @JvmField var sdkInSdkPreferenceRepository: SdkInSdkPreferenceRepository? = null
    @JvmField var legacyDatabaseHelper: SQLiteOpenHelper? = null

    fun migrateTables() {
        // Without a target repository nothing migrates; a missing legacy repository gives an empty
        // task list.
        val repository = taskRepository ?: return
        for (task in legacyTaskRepository?.tasks().orEmpty()) repository.updateTask(task, false)
    }

    fun migrateSettings() {
        // Settings are skipped when there is no legacy repository or its r is null.
        val legacy = legacyKeyValueRepository?.r as LegacyDatabaseAccess? ?: return
        // A null or wrongly typed keyValueRepository throws here, after the legacy source has
        // already been found.
        val target = keyValueRepository as Q1_2
        for (row in legacy.rows("key_value")) {
            // Rows without a key are skipped, and a missing value is stored as an empty string.
            val key = row["key"] ?: continue
            target.putString(key, row["value"].orEmpty())
        }
    }
}
