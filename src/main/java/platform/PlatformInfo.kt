/*
 * Reads the device's Android API level once, when the object is initialized.
 */
package platform

object PlatformInfo {
    @JvmField
    val apiLevel = android.os.Build.VERSION.SDK_INT
}
