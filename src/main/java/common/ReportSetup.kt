/*
 * A singleton whose getInstance returns itself and whose report does nothing.
 */
package common

// Debug-report hook of the measurement code; release builds report nothing here.
object ReportSetup {
    fun report() = Unit

    fun getInstance(): ReportSetup = this
}
