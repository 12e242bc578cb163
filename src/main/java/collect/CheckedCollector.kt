/*
 * Wraps a collector and passes each value straight through. The collect context is only kept as a
 * field, and releaseIntercepted does nothing.
 */
package collect

import kotlin.coroutines.CoroutineContext
import stream.ValueCollector

// Collector that emits in the collecting coroutine's context.
class CheckedCollector(val collector: ValueCollector, val collectContext: CoroutineContext) : ValueCollector {
    override suspend fun emit(value: Any?) = collector.emit(value)

    fun releaseIntercepted() = Unit
}
