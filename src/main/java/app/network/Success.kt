/*
 * Carries a successful request's raw bytes and header map as a RequestResult. equals, hashCode and
 * toString are written by hand so the byte array is compared, hashed and printed by its contents
 * rather than its identity.
 */
package app.network

import request.RequestResult

internal class Success(
    val data: ByteArray,
    val headerFields: Map<String?, List<String>>,
) : RequestResult() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass rejects other types, and would also reject subclasses.
        if (other?.javaClass != javaClass) return false

        other as Success

        if (!data.contentEquals(other.data)) return false
        if (headerFields != other.headerFields) return false

        return true
    }

    override fun hashCode(): Int {
        // Follows the usual 31-multiplier pattern, so equal byte contents and equal headers give
        // equal hashes.
        var result = data.contentHashCode()
        result = 31 * result + headerFields.hashCode()
        return result
    }

    override fun toString(): String {
        return "Success(data=${data.contentToString()}, headerFields=$headerFields)"
    }
}
