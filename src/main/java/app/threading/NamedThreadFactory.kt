/*
 * Every thread gets the same name. The priority is set after creation, and a value outside 1 to 10
 * makes setPriority throw IllegalArgumentException.
 */
package app.threading

import java.util.concurrent.ThreadFactory

// Threads named name at the given priority (1 = minimum).
class NamedThreadFactory(private val name: String, private val priority: Int) : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread = Thread(runnable, name).also { it.priority = priority }
}
