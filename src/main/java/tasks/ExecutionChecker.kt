/*
 * Declares an empty class with no fields or methods.
 */
package tasks

class ExecutionChecker
