/*
 * A list of NameSet entries; equality follows NameSet's content-based equals.
 */
package measurement

data class NameSetConfig(val nameSets: List<NameSet>)
