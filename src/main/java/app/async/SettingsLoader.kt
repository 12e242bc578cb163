package app.async

import app.settings.ConfigSource

interface SettingsLoader {
    fun onSettingsFetched(task: ResultTask): Any?

    fun validateConfig(source: ConfigSource)
}
