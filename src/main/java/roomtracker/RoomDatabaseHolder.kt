/*
 * Bundles a TrackedDatabase with a refresh flag, a map of observers and a statement slot.
 */
package roomtracker

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.atomic.AtomicBoolean

// An invalidation tracker's state: the database, its pending refresh and the table observers.
class RoomDatabaseHolder(@JvmField val database: TrackedDatabase) {
    /**
     * Being atomic lets one thread claim a refresh with compareAndSet(false, true) while the
     * others see it taken.
     */
    @JvmField val pendingRefresh = AtomicBoolean(false)
    @JvmField val observerMap = HashMap<Any, TableObserverEntry>()
    /**
     * Starts null and is filled in from outside.
     */
    @JvmField var cleanupStatement: SupportSQLiteStatement? = null

    /**
     * Returns true only while the Room database is open; it initializes nothing itself.
     */
    fun ensureInitialized(): Boolean = database.room.isOpen
}
