/*
 * Starts as never idle (Long.MAX_VALUE) with no allocations, and socket may be null.
 */
package pooling

import java.net.Socket

class PooledConnection(@JvmField val socket: Socket?) {
    @JvmField var idleAtNanos = Long.MAX_VALUE
    @JvmField var allocationCount = 0
}
