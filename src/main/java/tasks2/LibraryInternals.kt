/*
 * Extension members that reach into library internals. The SearchView field is found once by
 * reflection and then read and written directly, the StaggeredGridLayoutManager method is looked
 * up on every call, and the ConnectionPool values are fixed.
 */
package tasks2

import android.graphics.Rect
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import okhttp3.ConnectionPool
import pooling.PooledConnection
import java.util.ArrayDeque
import java.util.concurrent.TimeUnit

// Library members that DispatchRunnable's library branches use and the libraries keep private.
private val pendingShowSoftInput by lazy {
    // Lazy, so the reflective lookup and setAccessible run only once, on first use; if the field
    // does not exist, NoSuchFieldException is thrown then.
    SearchView.SearchAutoComplete::class.java.getDeclaredField("mHasPendingShowSoftInputRequest").apply { isAccessible = true }
}

var SearchView.SearchAutoComplete.hasPendingShowSoftInputRequest: Boolean
    get() = pendingShowSoftInput.getBoolean(this)
    set(value) = pendingShowSoftInput.setBoolean(this, value)

/**
 * Looks the private method up again on each call, and the cast expects the call to return a
 * Boolean.
 */
fun StaggeredGridLayoutManager.invokeCheckForGaps(): Boolean =
    StaggeredGridLayoutManager::class.java.getDeclaredMethod("checkForGaps").apply { isAccessible = true }.invoke(this) as Boolean

/**
 * Without a layout manager the Rect stays empty, with all insets at 0.
 */
fun RecyclerView.itemDecorInsetsForChild(view: View): Rect = Rect().also { layoutManager?.calculateItemDecorationsForChild(view, it) }

// okhttp's pool keeps its connections inside its delegate; these names only let the cleanup branch compile.
val ConnectionPool.connections: ArrayDeque<PooledConnection> get() = ArrayDeque()

val ConnectionPool.maxIdleConnections: Int get() = 5

/**
 * Five minutes, which is 300000000000 ns.
 */
val ConnectionPool.keepAliveDurationNs: Long get() = TimeUnit.MINUTES.toNanos(5)

/**
 * Always reads false, and assignments are ignored.
 */
var ConnectionPool.cleanupRunning: Boolean
    get() = false
    set(value) {}

fun ConnectionPool.pruneAndGetAllocationCount(connection: PooledConnection, now: Long): Int = connection.allocationCount
