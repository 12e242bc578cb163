/*
 * Keeps one lazily built instance whose only component is a FirebaseApi; get returns null for any
 * other type.
 */
package app.firebase

// Stand-in for the default FirebaseApp: its components looked up by type.
class DefaultFirebaseApp private constructor() {
    private val components = mapOf<Class<*>, Any>(FirebaseApi::class.java to FirebaseApi())

    fun get(type: Class<*>): Any? = components[type]

    companion object {
        /**
         * lazy is synchronized by default, so concurrent first calls share one instance.
         */
        private val defaultApp by lazy { DefaultFirebaseApp() }

        @JvmStatic
        fun getInstance(): DefaultFirebaseApp = defaultApp
    }
}
