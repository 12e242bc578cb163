package app.networking

class NetworkInfoProvider private constructor() {
    companion object {
        private val instance by lazy { NetworkInfoProvider() }

        @JvmStatic
        fun getInstance(): NetworkInfoProvider = instance
    }
}
