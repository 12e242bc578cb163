/*
 * Pairs a key with a string value; the Int constructor stores the number as text.
 */
package logging

class LogEntry(@JvmField val value: String?, @JvmField val key: String) {
    constructor(value: Int, key: String) : this(value.toString(), key)
}
