/*
 * Wraps a fixed SQL string as a query that reports zero arguments and binds none, so the SQL must
 * hold no placeholders.
 */
package queries

import androidx.sqlite.db.SupportSQLiteProgram
import androidx.sqlite.db.SupportSQLiteQuery

// A query without bound arguments.
class QueryStatement(private val query: String, private val capacity: Int) : SupportSQLiteQuery {
    override val sql: String get() = query

    override val argCount: Int get() = 0

    override fun bindTo(statement: SupportSQLiteProgram) {
    }
}
