package measurement

/**
 * A minimum and maximum bound plus a freshness duration in milliseconds.
 */
data class CellConfig(val nrCellMinNrarfcn: Long, val nrCellMaxNrarfcn: Long, val freshnessMs: Long)
