/*
 * Declares handling of a fetched settings task and validation of a config source.
 */
package app.async

import app.settings.ConfigSource
import com.google.android.gms.tasks.Task

interface SettingsLoader {
    fun onSettingsFetched(task: Task<*>): Any?

    fun validateConfig(source: ConfigSource)
}
