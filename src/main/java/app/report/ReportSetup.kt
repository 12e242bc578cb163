/*
 * onPayloadsCollected returns Unit and has no side effects, so a call at any point changes
 * nothing.
 */
package app.report

// Debug-report hook of the UDP test; release builds report nothing here.
object ReportSetup {
    fun onPayloadsCollected() = Unit
}
