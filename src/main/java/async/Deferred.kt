/*
 * Declares one method that attaches a listener, and the executor it runs on, to a pending result.
 */
package async

import java.util.concurrent.Executor

// A result that arrives later; listeners run on the given executor.
interface Deferred {
    fun addListener(executor: Executor, listener: Runnable)
}
