/*
 * Answers platform capability questions from the running API level alone, without calling into the
 * framework.
 */
package app.platform

import android.os.Build

object Platform {
    // PackageManager.isInstantApp(String) exists from API 26.
    @JvmStatic
    fun hasInstantAppSupport(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}
