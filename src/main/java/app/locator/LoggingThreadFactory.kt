/*
 * Numbers threads from 1 with one shared counter, so prefix "io-" gives io-1, io-2 and so on.
 * Every thread gets the same uncaught exception handler.
 */
package app.locator

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

// Numbered threads with the given name prefix that report uncaught exceptions.
class LoggingThreadFactory(
    private val prefix: String,
    private val handler: Thread.UncaughtExceptionHandler,
    @JvmField val configRepository: Any?
) : ThreadFactory {
    private val count = AtomicInteger()

    override fun newThread(r: Runnable): Thread =
        Thread(r, prefix + count.incrementAndGet()).also { it.uncaughtExceptionHandler = handler }
}
