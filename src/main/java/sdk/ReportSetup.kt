/*
 * prepare returns Unit and does nothing else.
 */
package sdk

object ReportSetup {
    @JvmStatic
    fun prepare() = Unit
}
