/*
 * A class with no members; its instances carry no state.
 */
package app.permissions

class PermissionHelper
