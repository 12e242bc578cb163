/*
 * DEFAULT is one shared instance, created when the class is first used.
 */
package app.requests

class RequestSpec {
    companion object {
        @JvmField
        val DEFAULT = RequestSpec()
    }
}
