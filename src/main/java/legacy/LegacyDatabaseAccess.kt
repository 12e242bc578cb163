/*
 * Loads a whole table into memory as a list of maps from column name to string value, one map per
 * row.
 */
package legacy

import android.database.sqlite.SQLiteOpenHelper

// Reads the rows of a legacy table as column maps; a missing table gives none.
class LegacyDatabaseAccess(@JvmField val helper: SQLiteOpenHelper) {
    fun rows(table: String): List<Map<String, String?>> = try {
        // The query selects all columns with no filter or order, and use closes the cursor even
        // when reading fails.
        helper.readableDatabase.query(table, null, null, null, null, null, null).use { cursor ->
            val rows = ArrayList<Map<String, String?>>()
            while (cursor.moveToNext()) {
                // getString returns each value as text, and SQL NULL columns stay null in the map.
                rows.add(cursor.columnNames.associateWith { cursor.getString(cursor.getColumnIndexOrThrow(it)) })
            }
            rows
        }
    } catch (e: android.database.sqlite.SQLiteException) {
        // Any SQLiteException, not only a missing table, gives an empty list here.
        emptyList()
    }
}
