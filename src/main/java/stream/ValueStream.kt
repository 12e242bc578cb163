/*
 * A suspending source that is handed the collector it delivers into.
 */
package stream

interface ValueStream {
    suspend fun invokeSuspend(collector: ValueCollector)
}
