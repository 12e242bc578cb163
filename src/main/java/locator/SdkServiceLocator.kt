/*
 * Gathers the SDK's dependencies from two sources. The SdkComponent locator supplies the settings
 * store, and the app-level services supply the context, jobs, tasks and config updater. Most
 * getters build a new object on every call; only the legacy database helper is created once.
 */
package locator

import android.content.Context
import android.database.sqlite.SQLiteOpenHelper
import app.job.JobType
import app.settings.ConfigUpdater
import com.google.android.gms.internal.measurement.Q1_2
import jobs.TaskRepository
import legacy.LegacyDatabaseHelper
import migration.DatabaseMigrator
import mappers.TaskMapper
import preferences.SdkInSdkPreferenceRepository
import secrets.TextDecoder

// What the SDK's background start (Dispatcher kind 10) uses: the SDK component (locator) and the services.
class SdkServiceLocator(@JvmField val locator: ServiceLocator, @JvmField val services: app.locator.ServiceLocator) {
    @JvmField var databaseMigrator: DatabaseMigrator? = null
    @JvmField var taskMapper: TaskMapper? = null

    /**
     * by lazy builds the helper on first use, and every later call shares that instance.
     */
    private val legacyHelper by lazy { LegacyDatabaseHelper(context()) }

    fun context(): Context = services.context()

    fun secretDecoder() = TextDecoder()

    fun keyValueRepository(): Q1_2 = locator.settings()

    fun sdkSettings() = SdkSettings(keyValueRepository())

    /**
     * Consent and API key come from the same SdkSettings type; each call builds a new instance
     * over the same store.
     */
    fun consentRepository() = sdkSettings()

    fun apiKeySource() = sdkSettings()

    fun legacyDatabaseHelper(): SQLiteOpenHelper = legacyHelper

    fun taskScheduler() = TaskRescheduler(services)

    // The SDK's config updater, as JobFactory builds and caches it for the config-update job.
    fun configUpdater(): ConfigUpdater = services._configUpdater ?: run {
        // When no updater is cached yet, creating the config-update job fills
        // services._configUpdater as a side effect, and the !! throws if it is still null.
        services.jobFactory().createJob(JobType.CONFIG_UPDATE, "config-update")
        services._configUpdater!!
    }

    fun parentComponent() = this

    fun keyValueRecordMapper(): Any? = null

    fun taskRecordMapper(): Any? = null

    fun taskRepository(): TaskRepository = services.taskStore()

    fun sdkInSdkPreferenceRepository() = SdkInSdkPreferenceRepository(keyValueRepository())
}
