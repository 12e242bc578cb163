/*
 * fromCode returns the constant whose code equals the argument. For null or any code without a
 * match (7, say) it returns ECHO, so it never throws.
 */
package validation

// How a reply's validated bytes derive from the request's: ECHO returns them unchanged.
enum class ValidationType(val code: Int) {
    ECHO(0);

    companion object {
        @JvmStatic
        fun fromCode(code: Int?): ValidationType = values().firstOrNull { it.code == code } ?: ECHO
    }
}
