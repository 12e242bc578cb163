/*
 * Pairs a target with a type name; as a plain class, equality is by identity.
 */
package listener

class ListenerId(@JvmField val target: Any, @JvmField val typeName: String)
