/*
 * Chooses a module result from the given versions source for a module id.
 */
package dynamite

// Play services Dynamite VersionPolicy.
interface VersionPolicy {
    fun selectModule(context: android.content.Context, moduleId: String, versions: Versions): SelectionResult
}
