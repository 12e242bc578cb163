/*
 * Declares lookups of a named module's status and version, both as integers; ModuleUtils has
 * static functions with matching parameters.
 */
package app.modules

import android.content.Context

// Play services' Dynamite version lookup.
interface ModuleCallback {
    fun getModuleStatus(context: Context?, name: String): Int

    fun getModuleVersion(context: Context?, name: String?, forceStaging: Boolean): Int
}
