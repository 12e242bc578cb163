/*
 * Single-entry provider that builds a new single-thread executor on every get call.
 */
package app.emoji

import app.inject.Provider
import java.util.concurrent.Executor
import java.util.concurrent.Executors

enum class ExecutorSource : Provider<Executor> {
    INSTANCE;

    override fun get(): Executor = Executors.newSingleThreadExecutor()
}
