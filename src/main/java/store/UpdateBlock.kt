/*
 * An update step called with a checked collector and a continuation, returning any value.
 */
package store

import collect.CheckedCollector
import kotlin.coroutines.Continuation

interface UpdateBlock {
    fun invoke(collector: CheckedCollector, continuation: Continuation<Any?>): Any?
}
