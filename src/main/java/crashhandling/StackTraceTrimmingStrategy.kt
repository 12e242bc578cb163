/*
 * Contract for shortening a stack trace into a returned element array.
 */
package crashhandling

interface StackTraceTrimmingStrategy {
    fun getTrimmedStackTrace(elements: Array<StackTraceElement>): Array<StackTraceElement>
}
