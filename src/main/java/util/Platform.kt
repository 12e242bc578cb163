/*
 * Reads the device's Android API level once, when the object is first used, and exposes it to Java
 * as a static field.
 */
package util

object Platform {
    @JvmField
    val sdkInt: Int = android.os.Build.VERSION.SDK_INT
}
