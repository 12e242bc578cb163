/*
 * A null type falls back to ECHO, which accepts only byte-for-byte equal arrays; for example, [1,
 * 2] against [1, 2] is true and against [2, 1] is false. matches only forwards to validate, so a
 * subclass that overrides validate changes both methods.
 */
package validation

// Checks a reply's validated bytes against the request's, by the configured validation type.
open class PacketValidator(val kind: Int = 0) {
    open fun validate(request: ByteArray, response: ByteArray, type: ValidationType?): Boolean = when (type ?: ValidationType.ECHO) {
        ValidationType.ECHO -> request.contentEquals(response)
    }

    fun matches(request: ByteArray, response: ByteArray, type: ValidationType?): Boolean = validate(request, response, type)
}
