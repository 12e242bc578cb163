/*
 * Opens the earlier database file at version 1 and never creates or changes any table in it.
 */
package legacy

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

// The database of the SDK's earlier versions; only read, to migrate it.
class LegacyDatabaseHelper(context: Context) : SQLiteOpenHelper(context, NAME, null, 1) {
    /**
     * Left empty so opening adds no tables; in a newly created file every table read fails and
     * gives an empty list.
     */
    override fun onCreate(db: SQLiteDatabase) {
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    companion object {
        const val NAME = "raltatia-legacy-database"
    }
}
