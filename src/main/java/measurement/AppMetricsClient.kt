package measurement

class AppMetricsClient(host: MeasurementComponentHost) : MeasurementComponent(host) {
    /**
     * prepare throws IllegalStateException until the inherited initialized flag is true.
     */
    fun prepare() = check(initialized) { "Not initialized" }
}
