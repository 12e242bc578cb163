package tasks2

import android.graphics.Rect
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import okhttp3.ConnectionPool
import pooling.PooledConnection
import java.util.ArrayDeque
import java.util.concurrent.TimeUnit

// The short names DispatchRunnable's library branches use, joined to the real library classes.
private val pendingShowSoftInput by lazy {
    SearchView.SearchAutoComplete::class.java.getDeclaredField("mHasPendingShowSoftInputRequest").apply { isAccessible = true }
}

var SearchView.SearchAutoComplete.v: Boolean
    get() = pendingShowSoftInput.getBoolean(this)
    set(value) = pendingShowSoftInput.setBoolean(this, value)

fun Toolbar.x(): Boolean = showOverflowMenu()

fun StaggeredGridLayoutManager.D0(): Boolean =
    StaggeredGridLayoutManager::class.java.getDeclaredMethod("checkForGaps").apply { isAccessible = true }.invoke(this) as Boolean

fun RecyclerView.K(view: View): Rect = Rect().also { layoutManager?.calculateItemDecorationsForChild(view, it) }

// okhttp's pool keeps its connections inside its delegate; these names only let the cleanup branch compile.
val ConnectionPool.d: ArrayDeque<PooledConnection?> get() = ArrayDeque()

val ConnectionPool.a: Int get() = 5

val ConnectionPool.b: Long get() = TimeUnit.MINUTES.toNanos(5)

var ConnectionPool.f: Boolean
    get() = false
    set(value) {}

fun ConnectionPool.a(connection: PooledConnection, now: Long): Int = connection.allocationCount

fun SupportSQLiteOpenHelper.getWritableDatabase(): SupportSQLiteDatabase = writableDatabase
