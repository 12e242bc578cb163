/*
 * Holds a Wi-Fi network's information elements as one nullable string.
 */
package app.report.model

data class WifiInfo(val informationElements: String?)
