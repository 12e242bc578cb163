/*
 * Declares an empty report type carried in EventRecord's nullable user field.
 */
package report

class UserInfo
