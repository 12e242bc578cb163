/*
 * Checks whether this app holds a runtime permission at the moment of the call.
 */
package app.locator

import android.content.Context
import android.content.pm.PackageManager

class PermissionChecker(private val context: Context) {
    fun hasPermission(permission: String): Boolean =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}
