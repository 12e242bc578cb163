/*
 * Describes a failed request with an optional cause and a message that defaults to empty,
 * comparing and hashing by both.
 */
package app.network

import request.RequestResult

internal class UnknownError(
    val throwable: Throwable? = null,
    val message: String = "",
) : RequestResult() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UnknownError) return false

        if (throwable != other.throwable) return false
        if (message != other.message) return false

        return true
    }

    override fun hashCode(): Int {
        // A null throwable contributes 0 to the hash, so two errors with null causes and the same
        // message hash the same.
        var result = throwable?.hashCode() ?: 0
        result = 31 * result + message.hashCode()
        return result
    }

    override fun toString(): String {
        return "UnknownError(throwable=$throwable, message=$message)"
    }
}
