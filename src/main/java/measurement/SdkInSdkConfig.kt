/*
 * Pairs a nullable SDK priority list string with the list of excluded device entries.
 */
package measurement

data class SdkInSdkConfig(val sdkPriorityList: String?, val excludedDevices: List<String>)
