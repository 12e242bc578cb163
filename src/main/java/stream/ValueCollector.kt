/*
 * Receives values one at a time through a suspending emit call.
 */
package stream

interface ValueCollector {
    suspend fun emit(value: Any?)
}
