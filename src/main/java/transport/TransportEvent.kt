/*
 * An event is an untyped payload with a fixed priority.
 */
package transport

class TransportEvent(val payload: Any, val priority: EventPriority)
