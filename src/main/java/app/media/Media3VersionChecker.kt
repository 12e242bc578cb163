/*
 * Reports the Media3 version without a compile-time link to Media3. The dependency check runs
 * first, so Class.forName is tried only when the library is reported present.
 */
package app.media

import app.dependency.DependenciesChecker
import libraries.Media3Library

// Version of Media3 on the class path, read reflectively ("" when absent).
open class Media3VersionChecker(@JvmField val dependenciesChecker: DependenciesChecker) {
    companion object {
        @JvmStatic
        fun getMedia3Version(): String = try {
            // Any exception, such as a missing class or field or a non-String value, also gives an
            // empty string, so callers see either a version or "".
            if (!DependenciesChecker.isAvailable(Media3Library.MEDIA3)) "" else
                Class.forName("androidx.media3.common.MediaLibraryInfo").getField("VERSION").get(null) as String
        } catch (e: Exception) {
            ""
        }
    }
}
