/*
 * Below Android 8.0 answers false without touching context; from 8.0 on, a null context throws
 * NullPointerException.
 */
package app.instant

import android.content.Context
import android.os.Build

object InstantApps {
    @JvmStatic
    fun isInstantApp(context: Context?): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context!!.packageManager.isInstantApp
}
