package j3

import app.firebase.FirebaseApi

// Stand-in for the default FirebaseApp: its components looked up by type (c() = getInstance, b = get).
class g_2 private constructor() {
    private val components = mapOf<Class<*>, Any>(FirebaseApi::class.java to FirebaseApi())

    fun b(type: Class<*>): Any? = components[type]

    companion object {
        private val instance by lazy { g_2() }

        @JvmStatic
        fun c(): g_2 = instance
    }
}
