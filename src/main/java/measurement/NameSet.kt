/*
 * Equality and hashing go by the array's contents, because a data class on its own compares arrays
 * by identity.
 */
package measurement

data class NameSet(val names: Array<String>, val decimalPrecision: Int) {
    override fun equals(other: Any?): Boolean =
        other is NameSet && names.contentEquals(other.names) && decimalPrecision == other.decimalPrecision

    override fun hashCode(): Int = 31 * names.contentHashCode() + decimalPrecision
}
