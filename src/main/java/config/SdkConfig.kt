/*
 * Lets this package refer to the measurement SDK config by the same name.
 */
package config

typealias SdkConfig = measurement.SdkConfig
