/*
 * Lets app.model code name measurement.SdkConfig; both names denote one type.
 */
package app.model

typealias SdkConfig = measurement.SdkConfig
