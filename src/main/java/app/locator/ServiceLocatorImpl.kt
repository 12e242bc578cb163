/*
 * Keeps one ServiceLocatorImpl for the process: the first init builds it, and every later init
 * returns that same instance without building another.
 */
package app.locator

import android.content.Context

// The process-wide locator, made once from the application context by init.
class ServiceLocatorImpl private constructor(context: Context) : ServiceLocator(context) {
    companion object {
        @JvmStatic
        lateinit var instance: ServiceLocatorImpl

        @JvmStatic
        @Synchronized
        fun init(context: Context): ServiceLocatorImpl {
            // Falls back to the given context only when applicationContext is null. A later init
            // with a different context still gets the first instance.
            if (!this::instance.isInitialized) instance = ServiceLocatorImpl(context.applicationContext ?: context)
            return instance
        }
    }
}
