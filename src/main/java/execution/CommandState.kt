package execution

import app.tasks.TaskRunner
import commands.Command
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

// A command's completion: set once the command has run on its own looper thread.
class CommandState {
    /**
     * The latch has a count of one, so it opens once; a second complete replaces result but cannot
     * close the latch again.
     */
    private val done = CountDownLatch(1)

    /**
     * Volatile, so a thread reading it sees the latest value stored by complete.
     */
    @Volatile
    var result: CommandState? = null
        private set

    fun complete(parameters: CommandState) {
        result = parameters
        done.countDown()
    }

    /**
     * True if complete ran within timeoutMs, false if the wait timed out.
     */
    fun await(timeoutMs: Long): Boolean = done.await(timeoutMs, TimeUnit.MILLISECONDS)

    companion object {
        // Runs command on a new thread with a looper; the returned state completes after it.
        @JvmStatic
        fun run(command: Command, parameters: CommandState = CommandState()): CommandState {
            val state = CommandState()
            // The new thread runs TaskRunner with kind 11. The caller gets state back at once,
            // before the command has run.
            Thread(TaskRunner(command, state, parameters, 11), "Command").start()
            return state
        }
    }
}
