/*
 * A Runnable that completes the source's task with null; trySetResult leaves an already completed
 * task unchanged instead of throwing.
 */
package asyncsupport

import async.CompletionSource

// Completes the source once the awaited result has arrived.
class ResultRelay(@JvmField val kind: Int, @JvmField val source: CompletionSource) : Runnable {
    override fun run() {
        source.task.trySetResult(null)
    }
}
