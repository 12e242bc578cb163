/*
 * Exposes the SDK version code as a compile-time constant and as a static function that returns
 * it.
 */
package app.sdkinfo

object SdkVersionInfo {
    const val CODE = 91020

    @JvmStatic
    fun currentCode(): Int = CODE
}
