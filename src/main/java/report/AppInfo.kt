/*
 * Declares an empty report type with no fields; EventRecord carries one in its nullable app field.
 */
package report

class AppInfo
