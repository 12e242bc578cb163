/*
 * applyConfig only assigns the new config to configRepository's s property; the two mapper fields
 * are exposed to callers and not used here.
 */
package client

import app.config.JobFactory
import io.sentry.internal.debugmeta.c_2
import measurement.SdkConfig

// Applies a new SDK config to the parts that read it; holds the task and cross-task-delay JSON mappers.
class ConfigClient(@JvmField val configRepository: c_2, @JvmField val taskConfigMapper: c_2, @JvmField val taskMapper: JobFactory) {
    fun applyConfig(config: SdkConfig) {
        configRepository.s = config
    }
}
