/*
 * getDashVersion and getHlsVersion return the core ExoPlayer version string when their module is
 * present, not a version of their own.
 */
package app.player

import app.dependency.DependenciesChecker
import libraries.ExoPlayerLibrary

// Versions of the ExoPlayer modules on the class path ("" when a module is absent).
open class ExoPlayerVersionChecker(@JvmField val dependenciesChecker: DependenciesChecker, @JvmField val kind: Int) {
    fun getDashVersion(): String = moduleVersion(ExoPlayerLibrary.EXOPLAYER_DASH)

    fun getHlsVersion(): String = moduleVersion(ExoPlayerLibrary.EXOPLAYER_HLS_MEDIA_SOURCE)

    /**
     * A present module still gives "" when the core library is absent, because getExoPlayerVersion
     * checks the core library itself.
     */
    private fun moduleVersion(library: ExoPlayerLibrary) =
        if (DependenciesChecker.isAvailable(library)) getExoPlayerVersion() else ""

    companion object {
        @JvmStatic
        fun getExoPlayerVersion(): String =
            if (DependenciesChecker.isAvailable(ExoPlayerLibrary.EXOPLAYER)) {
                com.google.android.exoplayer2.ExoPlayerLibraryInfo.VERSION
            } else ""
    }
}
