/*
 * Holds the mlvis report settings as a data class whose equals, hashCode and toString are written
 * by hand. All six properties take part in each, so two configs are equal exactly when every
 * property matches, and equal configs hash alike.
 */
package measurement

data class MlvisConfig(
    val reportName: String,
    val hardFileSizeLimitInBytes: Int,
    val maxLogElementsCount: Int,
    val logLevelWriteThreshold: String,
    val isMlvisEnabled: Boolean,
    val exportUrl: String
) {
    // Equality, hashing and printing follow a field order that differs from the constructor's
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is MlvisConfig) {
            return false
        }
        return isMlvisEnabled == other.isMlvisEnabled &&
            reportName == other.reportName &&
            hardFileSizeLimitInBytes == other.hardFileSizeLimitInBytes &&
            logLevelWriteThreshold == other.logLevelWriteThreshold &&
            maxLogElementsCount == other.maxLogElementsCount &&
            exportUrl == other.exportUrl
    }

    /**
     * Standard multiply-by-31 hash seeded with the enabled flag; the field order changes the hash
     * number but not which configs are equal.
     */
    override fun hashCode(): Int {
        var result = isMlvisEnabled.hashCode()
        result = result * 31 + reportName.hashCode()
        result = result * 31 + hardFileSizeLimitInBytes.hashCode()
        result = result * 31 + logLevelWriteThreshold.hashCode()
        result = result * 31 + maxLogElementsCount.hashCode()
        result = result * 31 + exportUrl.hashCode()
        return result
    }

    override fun toString(): String =
        "MlvisConfig(isMlvisEnabled=$isMlvisEnabled, reportName=$reportName" +
            ", hardFileSizeLimitInBytes=$hardFileSizeLimitInBytes, logLevelWriteThreshold=$logLevelWriteThreshold" +
            ", maxLogElementsCount=$maxLogElementsCount, exportUrl=$exportUrl)"
}
