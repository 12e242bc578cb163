/*
 * An empty class with no members or state; it only names a type.
 */
package jobresult

class JobResultHandler
