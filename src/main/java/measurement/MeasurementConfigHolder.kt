/*
 * A single mutable slot for the current config, of any type, starting null.
 */
package measurement

class MeasurementConfigHolder {
    @JvmField
    var config: Any? = null
}
