/*
 * Finds a resource ID by name and type in the context's own package; Android returns 0 when
 * nothing matches.
 */
package resources

import android.content.Context

object ResourceLookup {
    @JvmStatic
    fun identifier(context: Context, name: String, type: String): Int = context.resources.getIdentifier(name, type, context.packageName)
}
