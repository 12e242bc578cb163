/*
 * Holds one shared Random for the app and reads the installed package's versionName, which may be
 * null.
 */
package defaults

import java.util.Random

object SharedDefaults {
    @JvmField
    val RANDOM = Random()

    @JvmStatic
    fun getVersionNameFromManifest(context: android.content.Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
}
