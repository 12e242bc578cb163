/*
 * Declares an empty class with no fields or methods.
 */
package sessions

class SessionEvent
