/*
 * Declares an empty report type that EventRecord carries in its nullable os field.
 */
package report

class OsInfo
