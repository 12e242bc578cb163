/*
 * Holds three untyped values and an integer kind, with no behaviour.
 */
package app.config

class ConfigClient(@JvmField val first: Any?, @JvmField val second: Any?, @JvmField val third: Any?, @JvmField val kind: Int)
