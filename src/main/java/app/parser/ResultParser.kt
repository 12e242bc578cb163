/*
 * Declares ResultParser, a class with no fields, constructor parameters or methods.
 */
package app.parser

class ResultParser
