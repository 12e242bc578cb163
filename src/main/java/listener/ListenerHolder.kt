/*
 * A mutable pair of an untyped listener and key, both nullable.
 */
package listener

class ListenerHolder(@JvmField var listener: Any?, @JvmField var key: Any?)
