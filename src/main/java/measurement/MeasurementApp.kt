/*
 * Holds the measurement app's config, settings, logger and trigger processor. Reading settings or
 * logger before they are assigned throws UninitializedPropertyAccessException.
 */
package measurement

class MeasurementApp {
    @JvmField val config = MeasurementAppConfig()
    lateinit var settings: MeasurementSettings
    @JvmField var triggerProcessor: Any? = null
    lateinit var logger: MeasurementLog

    companion object {
        /**
         * Each helper throws IllegalStateException with "Component not created" when given null,
         * and otherwise returns the value as non-null.
         */
        @JvmStatic
        fun requireSettings(settings: Any?) = checkNotNull(settings) { "Component not created" }

        @JvmStatic
        fun requireProcessor(processor: Any?) = checkNotNull(processor) { "Component not created" }

        @JvmStatic
        fun requireLogger(logger: Any?) = checkNotNull(logger) { "Component not created" }
    }
}
