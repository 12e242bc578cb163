/*
 * Answers whether a named class can be found through this class's own loader; the two isAvailable
 * overloads only pass a library's class name to that check.
 */
package app.dependency

import libraries.ExoPlayerLibrary
import libraries.Media3Library

// Tells whether a player library is on the class path.
open class DependenciesChecker(@JvmField val kind: Int = 0) {
    // The cell identity mappers, in the network registration info role (kind 7).
    @JvmField
    var mapper: Any? = null

    companion object {
        @JvmStatic
        fun isAvailable(library: ExoPlayerLibrary): Boolean = isClassAvailable(library.className)

        @JvmStatic
        fun isAvailable(library: Media3Library): Boolean = isClassAvailable(library.className)

        @JvmStatic
        fun isClassAvailable(className: String): Boolean = try {
            // Passing false means the class is located but its static initializers do not run; any
            // Throwable, including NoClassDefFoundError, gives false.
            Class.forName(className, false, DependenciesChecker::class.java.classLoader)
            true
        } catch (e: Throwable) {
            false
        }
    }
}
