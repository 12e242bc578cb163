/*
 * Supplies a module's local and remote version numbers; the remote lookup takes a forceStaging
 * flag.
 */
package dynamite

// Play services Dynamite IVersions.
interface Versions {
    fun getLocalVersion(context: android.content.Context, moduleId: String): Int

    fun getRemoteVersion(context: android.content.Context, moduleId: String, forceStaging: Boolean): Int
}
