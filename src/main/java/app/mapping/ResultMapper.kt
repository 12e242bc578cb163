/*
 * Declares an empty class with no members.
 */
package app.mapping

class ResultMapper
