/*
 * Process-wide singleton: the private constructor blocks other instances, and the default
 * synchronized lazy builds the one instance on the first getInstance call.
 */
package app.networking

class NetworkInfoProvider private constructor() {
    companion object {
        private val shared by lazy { NetworkInfoProvider() }

        @JvmStatic
        fun getInstance(): NetworkInfoProvider = shared
    }
}
