/*
 * Runs each command at once on the calling thread, so execute returns only after the command has
 * finished.
 */
package util

import java.util.concurrent.Executor

class DirectExecutor : Executor {
    override fun execute(command: Runnable) = command.run()
}
