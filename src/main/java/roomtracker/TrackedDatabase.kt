/*
 * A thin wrapper over a RoomDatabase that forwards queries, exposes its open helper and carries a
 * lock.
 */
package roomtracker

import android.database.Cursor
import android.os.CancellationSignal
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.SupportSQLiteQuery
import java.util.concurrent.locks.ReentrantReadWriteLock

class TrackedDatabase(@JvmField val room: RoomDatabase) {
    @JvmField
    val readWriteLock = ReentrantReadWriteLock()

    /**
     * Passes the signal straight to Room; with a null signal the query cannot be cancelled.
     */
    fun query(query: SupportSQLiteQuery, signal: CancellationSignal?): Cursor = room.query(query, signal)

    fun getOpenHelper(): SupportSQLiteOpenHelper = room.openHelper
}
