package measurement

/**
 * A count, an interval in milliseconds, and the count and byte limit for information elements.
 */
data class LocationConfig2(
    val count: Int,
    val sameLocationIntervalMs: Long,
    val enableInformationElements: Boolean,
    val informationElementsCount: Int,
    val informationElementsByteLimit: Int
)
