/*
 * Four untyped slots that start as null; a reader must cast each value to its real type and handle
 * null.
 */
package app.persistence

// Merged SDK holder: the results store and the MLVIS log file generator.
class ResultsStore {
    @JvmField var deviceInstallationFactory: Any? = null
    @JvmField var configRepository: Any? = null
    @JvmField var deviceSdk: Any? = null
    @JvmField var crashReporter: Any? = null
}
