package w0

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteQuery

// Room's DBUtil under its machine name: b() runs a query.
object b_2 {
    @JvmStatic
    fun b(database: RoomDatabase, query: SupportSQLiteQuery): Cursor = database.query(query, null)
}
