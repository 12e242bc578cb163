/*
 * Names an event encoding by a single string, compared by value.
 */
package transport

data class EventEncoding(val name: String)
