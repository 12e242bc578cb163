/*
 * getInstance builds one SpeedTestDatabase per process from a Room configuration written out by
 * hand. Its open helper makes sure the speed_test table exists on every open and then starts
 * Room's invalidation tracker, which watches that one table. The DAO is created lazily, once per
 * database.
 */
package meteor.test.and.grade.internet.connection.speed.database

import android.content.Context
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import dao.SpeedTestDaoImpl
import java.util.concurrent.Executors

// The app's Room database, written by hand: one table, speed_test, created when the file opens.
class SpeedTestDatabase : RoomDatabase() {
    /**
     * lazy is synchronized by default, so concurrent first calls still share one DAO.
     */
    private val dao by lazy { SpeedTestDaoImpl(this) }

    fun speedTestDao(): SpeedTestDaoImpl = dao

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper =
        config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name)
                .callback(object : SupportSQLiteOpenHelper.Callback(1) {
                    // Schema version 1 has no create or upgrade steps; the table is made in onOpen
                    // instead, which also runs after a new file is created.
                    override fun onCreate(db: SupportSQLiteDatabase) {}

                    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}

                    override fun onOpen(db: SupportSQLiteDatabase) {
                        // IF NOT EXISTS makes this a no-op on every open after the first, so
                        // stored rows are left alone.
                        db.execSQL(
                            "CREATE TABLE IF NOT EXISTS speed_test (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                                "time INTEGER NOT NULL, download REAL NOT NULL, upload REAL NOT NULL, ping INTEGER NOT NULL, " +
                                "connection_type INTEGER NOT NULL, provider TEXT, server_name TEXT, latitude REAL, " +
                                "longitude REAL, label TEXT)"
                        )
                        // This must follow the table creation, because the tracker is set up for
                        // speed_test.
                        internalInitInvalidationTracker(db)
                    }
                }).build()
        )

    override fun createInvalidationTracker() = InvalidationTracker(this, "speed_test")

    override fun clearAllTables() {
        // The rows are deleted but the table stays; with AUTOINCREMENT, SQLite does not reuse the
        // deleted ids.
        openHelper.writableDatabase.execSQL("DELETE FROM speed_test")
    }

    companion object {
        @Volatile
        private var instance: SpeedTestDatabase? = null

        // Main-thread queries are allowed: the save task counts the saved tests in onPostExecute.
        @JvmStatic
        @Suppress("DEPRECATION")
        fun getInstance(context: Context): SpeedTestDatabase = instance ?: synchronized(this) {
            // Checked again under the lock, so two threads that both pass the first check still
            // build only one database.
            instance ?: SpeedTestDatabase().apply {
                // The application context stops the singleton from holding on to an activity. The
                // executor is single-threaded and the journal runs in TRUNCATE mode.
                init(
                    DatabaseConfiguration(
                        context.applicationContext, "speed_test.db", FrameworkSQLiteOpenHelperFactory(),
                        MigrationContainer(), null, true, JournalMode.TRUNCATE,
                        Executors.newSingleThreadExecutor(), false, null
                    )
                )
                instance = this
            }
        }

        @JvmStatic
        fun getDatabase(context: Context): SpeedTestDatabase = getInstance(context)
    }
}
