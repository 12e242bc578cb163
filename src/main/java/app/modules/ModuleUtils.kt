/*
 * Static wrappers over DynamiteModule: getStatus reads the local version of a module, and
 * getVersion reads the remote one.
 */
package app.modules

import android.content.Context
import com.google.android.gms.dynamite.DynamiteModule

object ModuleUtils {
    @JvmStatic
    fun getStatus(context: Context?, name: String): Int = DynamiteModule.getLocalVersion(context!!, name)

    /**
     * Needs a non-null context and name; otherwise !! throws NullPointerException before
     * DynamiteModule is called.
     */
    @JvmStatic
    fun getVersion(context: Context?, name: String?, forceStaging: Boolean): Int = DynamiteModule.getRemoteVersion(context!!, name!!)
}
