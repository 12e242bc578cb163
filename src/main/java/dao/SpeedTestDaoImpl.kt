/*
 * Reads and writes the speed_test table through the Room database. The shared statements insert
 * rows and set labels. The query methods open a cursor, map each row with toResult and close the
 * cursor through use. Reads need no call order. A statement must be acquired from its
 * SharedSQLiteStatement and released after use, so that Room can hand the same compiled statement
 * out again.
 */
package dao

import android.database.Cursor
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import headerstats.HeaderStates
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import model.SpeedTestResult

// The speed_test table's DAO, written by hand in the form Room generates.
class SpeedTestDaoImpl(val roomDatabase: SpeedTestDatabase) {

    /** A statement of this DAO: acquire() takes it, release() hands it back. */
    open class Statement(database: SpeedTestDatabase, private val sql: String) : SharedSQLiteStatement(database) {
        /**
         * Returns the SQL given to the constructor, so one class serves every fixed statement of
         * this DAO.
         */
        override fun createQuery() = sql
    }

    /**
     * bind fills the ten placeholders in the column order of the INSERT, and id is not bound.
     * SimpleSQLiteQuery.bind numbers them from 1, and a null latitude or longitude binds as SQL
     * NULL.
     */
    class Inserter(database: SpeedTestDatabase) : Statement(
        database,
        "INSERT INTO speed_test (time, download, upload, ping, connection_type, provider, server_name, " +
            "latitude, longitude, label) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
    ) {
        /** Binds the result's columns. */
        fun bind(statement: SupportSQLiteStatement, result: SpeedTestResult) = SimpleSQLiteQuery.bind(
            statement,
            arrayOf(
                result.time, result.download, result.upload, result.ping, result.connectionType, result.provider,
                result.serverName, result.latitude, result.longitude, result.label
            )
        )
    }

    /**
     * Built once per DAO, so every insert reuses the one shared statement.
     */
    val inserter = Inserter(roomDatabase)

    /** Sets the label of the result with the given id. */
    val labelUpdater = Statement(roomDatabase, "UPDATE speed_test SET label = ? WHERE id = ?")

    /**
     * Passing null as the bind arguments runs the SQL exactly as written.
     */
    fun count(): Long = roomDatabase.query("SELECT COUNT(*) FROM speed_test", null).use {
        // COUNT(*) always yields one row, so the 0L branch is only reached when the cursor has no
        // row at all.
        if (it.moveToFirst()) it.getLong(0) else 0L
    }

    /**
     * Rows whose time is at or after the given time, newest first; rows with equal times come back
     * in no set order.
     */
    fun getResultsSince(time: Long): List<SpeedTestResult> =
        read("SELECT * FROM speed_test WHERE time >= ? ORDER BY time DESC", arrayOf(time))

    /**
     * The row with the highest download, or null when the table is empty; SQLite, not this code,
     * settles ties.
     */
    fun getBestResult(): SpeedTestResult? =
        read("SELECT * FROM speed_test ORDER BY download DESC LIMIT 1", arrayOf()).firstOrNull()

    /**
     * Same as getBestResult, but picks the lowest download.
     */
    fun getWorstResult(): SpeedTestResult? =
        read("SELECT * FROM speed_test ORDER BY download ASC LIMIT 1", arrayOf()).firstOrNull()

    /**
     * One row of aggregates. On an empty table COUNT is 0 and the three AVG columns are NULL.
     */
    fun getHeaderStates(): HeaderStates = roomDatabase.query(
        "SELECT COUNT(*), AVG(download), AVG(upload), AVG(ping) FROM speed_test", null
    ).use {
        // An aggregate query always returns one row, so the result of moveToFirst is not checked.
        it.moveToFirst()
        // Column order follows the SELECT: count, then the averages of download, upload and ping.
        HeaderStates(it.getInt(0), it.getDouble(1), it.getDouble(2), it.getDouble(3))
    }

    /**
     * Collects rows in the query's order; an empty result gives an empty list, and use closes the
     * cursor even if mapping throws.
     */
    private fun read(sql: String, args: Array<Any?>): List<SpeedTestResult> =
        roomDatabase.query(sql, args).use { cursor ->
            val list = ArrayList<SpeedTestResult>()
            // The cursor starts before the first row, so the first moveToNext lands on row 0.
            while (cursor.moveToNext()) list.add(cursor.toResult())
            list
        }

    /**
     * Columns are found by name, so the column order of SELECT * does not matter; a missing column
     * makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    private fun Cursor.toResult() = SpeedTestResult(
        id = getLong(getColumnIndexOrThrow("id")),
        time = getLong(getColumnIndexOrThrow("time")),
        download = getDouble(getColumnIndexOrThrow("download")),
        upload = getDouble(getColumnIndexOrThrow("upload")),
        ping = getInt(getColumnIndexOrThrow("ping")),
        connectionType = getInt(getColumnIndexOrThrow("connection_type")),
        provider = getString(getColumnIndexOrThrow("provider")),
        serverName = getString(getColumnIndexOrThrow("server_name")),
        latitude = optDouble("latitude"),
        longitude = optDouble("longitude"),
        label = getString(getColumnIndexOrThrow("label"))
    )

    /**
     * Returns null for a stored NULL instead of reading it as a number, so a result with no
     * location keeps null coordinates.
     */
    private fun Cursor.optDouble(column: String): Double? =
        getColumnIndexOrThrow(column).let { if (isNull(it)) null else getDouble(it) }
}
