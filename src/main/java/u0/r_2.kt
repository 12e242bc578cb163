package u0

import androidx.room.RoomSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery

// Room's RoomSQLiteQuery under its machine names: c() acquires one, r() releases it.
class r_2 private constructor(private val query: RoomSQLiteQuery) : SupportSQLiteQuery by query {
    fun r() = query.release()

    companion object {
        @JvmStatic
        fun c(argCount: Int, sql: String) = r_2(RoomSQLiteQuery.acquire(sql, argCount))
    }
}
