/*
 * Holds one untyped listener object, exposed to Java as a plain field.
 */
package session

class SessionCallbacks(@JvmField val listener: Any?)
