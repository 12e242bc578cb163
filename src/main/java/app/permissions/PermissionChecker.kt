/*
 * Passes the location permission check to permissions.PermissionChecker, creating a new one on
 * each call.
 */
package app.permissions

import android.content.Context

class PermissionChecker {
    fun hasLocationPermission(context: Context): Boolean = permissions.PermissionChecker(context).hasLocationPermission()
}
