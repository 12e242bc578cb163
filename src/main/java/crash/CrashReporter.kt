/*
 * Re-exports the app's crash reporter type under the crash package.
 */
package crash

typealias CrashReporter = app.crash.CrashReporter
