/*
 * Runs one of many small jobs behind a single Runnable: the int given at construction picks a
 * branch of run(), and each branch casts target to the type it needs, so a kind paired with a
 * different target type fails with a ClassCastException. The branches cover view work, a download
 * measurement loop, connection-pool cleanup, barrier-gated runners, measurement start-up and
 * backgrounding, and Room table invalidation. Several branches post this same instance again, so
 * one object keeps repeating until its own stop condition holds. Kind 16 calls
 * readInvalidatedTableIds inside its own transaction, and any kind above 18 falls to the else
 * branch.
 */
package tasks2

import android.animation.ValueAnimator
import android.content.Context
import android.database.sqlite.SQLiteException
import android.graphics.Rect
import android.os.Bundle
import android.os.SystemClock
import android.text.format.DateUtils
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.android.gms.internal.measurement.u4_2

import io.sentry.android.core.SentryLogcatAdapter

import java.io.BufferedInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayDeque
import java.util.concurrent.BrokenBarrierException

import animators.AnimationUpdateListener
import callbacks.CallbackHolder
import callbacks.CallbackTask
import checks.Preconditions
import download.DownloadThread
import app.emoji.EmojiInitializer
import endpoints.EndpointEntry
import logging.LogEntry
import measurement.AlarmScheduler
import measurement.AppMeasurementComponent
import measurement.AppMetricsClient
import measurement.ForegroundTracker
import measurement.MeasurementApp
import measurement.MeasurementComponentHost
import measurement.MeasurementFlags
import measurement.MeasurementHost
import measurement.MeasurementReceiver
import measurement.MeasurementService
import measurement.ServiceConnectionFactory
import measurement.SessionGuard
import measurement.TriggerTask
import measurement.UploadScheduler
import netutil.SocketUtils
import network.RequestResult
import okhttp3.ConnectionPool
import pooling.PooledConnection
import queries.QueryStatement
import recycler.AutoScroller
import recycler.ExpandAnimator
import recycler.LayoutManagerHelper
import roomtracker.RoomDatabaseHolder
import roomtracker.TableObserverEntry
import runners.TestBarrierRunner
import speedtest.TestPhase
import threads.ThreadLocalHolder
import app.udp.TimeoutWatchdog
import timers.TimedTask
import timestamps.RelativeTimeUpdater
import timeviews.FadeOutListener
import timing.CountdownTask
import viewcompat.ViewTagMap

import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.customviews.Meteor

/**
 * A runnable whose work is selected by [kind]; [target] holds the object it acts on.
 */
class DispatchRunnable(@JvmField val kind: Int) : Runnable {
    /**
     * Set by the secondary constructors or by callers after construction; it must hold the type
     * that the branch for kind casts to before run() is called.
     */
    @JvmField
    var target: Any? = null

    /**
     * Lets a caller set the target and the branch at the same time; the kind still goes through
     * the primary constructor.
     */
    constructor(target: Any?, kind: Int) : this(kind) {
        this.target = target
    }

    /**
     * Fixes the kind at 11, so run() later calls processQueue on the service's host; the Boolean
     * does not affect the result.
     */
    constructor(service: MeasurementService, flag: Boolean) : this(11) {
        target = service
    }

    /**
     * Fixes the kind at 13, the start-up sequence in run(); only the host is stored, as target.
     */
    constructor(host: MeasurementComponentHost, initializer: EmojiInitializer) : this(13) {
        target = host
    }

    /**
     * Reads the ids of the invalidated tables and, if there are any, resets their flags.
     */
    fun readInvalidatedTableIds(): Set<Int> {
        // Reads every row flagged invalidated = 1 in the modification log and collects the value
        // in column 0 of each row, then clears the flags with the holder's cleanup statement.
        val tracker = target as RoomDatabaseHolder
        // Building a Set removes duplicate ids, and the cursor is closed by use() even if reading
        // a row throws.
        val invalidatedTableIds = buildSet {
            tracker.database.query(
                QueryStatement("SELECT * FROM room_table_modification_log WHERE invalidated = 1;", 8),
                null
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    add(cursor.getInt(0))
                }
            }
        }
        // The cleanup statement runs only when at least one id was found, so an empty log causes
        // no write; it runs in the caller's transaction, so it is rolled back together with the
        // read if that transaction fails.
        if (invalidatedTableIds.isNotEmpty()) {
            checkNotNull((target as RoomDatabaseHolder).cleanupStatement)
            val statement = requireNotNull((target as RoomDatabaseHolder).cleanupStatement)
            statement.executeUpdateDelete()
        }
        // Returns the ids collected before the cleanup, so callers still learn which tables
        // changed after their flags are reset.
        return invalidatedTableIds
    }

    override fun run() {
        when (kind) {
            0 -> {
                // Clears the hover resolver before refreshing the drawable state, so the refresh
                // is computed without it.
                val holder = target as ViewTransitionHolder
                holder.hoverResolver = null
                holder.drawableStateChanged()
            }

            1 -> {
                val view = target as SearchView.SearchAutoComplete
                // The soft input is shown only while a show request is pending, and the request is cleared so it is
                // shown once per setting.
                if (view.hasPendingShowSoftInputRequest) {
                    (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .showSoftInput(view, 0)
                    // Clearing the request means a later run does nothing unless a new show
                    // request has been set.
                    view.hasPendingShowSoftInputRequest = false
                }
            }

            // Asks the toolbar to open its overflow menu; running it from a posted Runnable puts
            // the call on the thread that processes the post.
            2 -> (target as Toolbar).showOverflowMenu()

            3 -> {
                // The thread name and endpoint go into every log entry of this run, so entries
                // from parallel download threads can be told apart.
                val threadName = Thread.currentThread().name
                val downloadThread = target as DownloadThread
                val endPoint = (downloadThread.connectionSource.endpoint as EndpointEntry).hostUrl
                val extras = arrayOf(
                    LogEntry(threadName, "THREAD_NAME"),
                    LogEntry(endPoint, "IP_HOST_URL")
                )
                var connection: HttpURLConnection? = null
                var stream: BufferedInputStream? = null
                try {
                    try {
                        // Registers the thread before blocking on the barrier, so it can be found
                        // while it waits; the finally block always unregisters it.
                        downloadThread.threadRegistry.register(Thread.currentThread())
                        // Blocks until the barrier trips, so no thread opens its connection before
                        // the others reach the same point; an interrupt or a broken barrier falls
                        // to onError.
                        downloadThread.startBarrier.await()
                        downloadThread.logEvent("THREAD_STARTED", extras)
                        connection = downloadThread.connectionSource.openConnection()
                        // getAndSet makes only the first run that gets here record startTimeMs;
                        // later runs see true and keep that time.
                        if (!downloadThread.started.getAndSet(true)) {
                            downloadThread.startTimeMs = SystemClock.elapsedRealtime()
                        }
                        connection!!.connect()
                        // Reads in blocks of up to 8192 bytes, and each non-negative count from
                        // read() is what recordBytes receives.
                        val buf = ByteArray(8192)
                        stream = BufferedInputStream(connection.inputStream)
                        // The first block is read without being counted
                        stream.read(buf)
                        val phase = TestPhase.DOWNLOAD
                        // Stops on interrupt, end of stream (-1), a stop request, a timeout or the
                        // threshold being reached; a timeout is checked before the block is
                        // counted, so the block read on that pass is not recorded.
                        while (true) {
                            if (Thread.currentThread().isInterrupted) {
                                break
                            }
                            val n = stream.read(buf)
                            if (n == -1 || downloadThread.stopRequested) {
                                break
                            }
                            // On timeout the thread marks timedOut, stops measuring, cancels the
                            // timers and schedules finishTask to run at once; timedOut also keeps
                            // the finally block from calling complete().
                            if (downloadThread.hasTimedOut(phase)) {
                                downloadThread.timedOut.set(true)
                                downloadThread.stopMeasuring()
                                downloadThread.cancelTimers()
                                try {
                                    downloadThread.timer.schedule(downloadThread.finishTask, 0L)
                                } catch (e: IllegalStateException) {
                                    // the timer was already cancelled
                                }
                                break
                            }
                            DownloadThread.recordBytes(downloadThread, n)
                            // The threshold is checked only after the block is counted, so the
                            // block that crosses it is included in the total.
                            if (downloadThread.isThresholdReached(phase)) {
                                downloadThread.thresholdReached.set(true)
                                downloadThread.logEvent("DOWNLOAD_THRESHOLD_REACHED", extras)
                                break
                            }
                        }
                    } catch (e: Exception) {
                        // Any failure, including a broken or interrupted barrier, goes to onError,
                        // and the finally block still cleans up.
                        downloadThread.onError(e)
                    }
                } finally {
                    // Runs on every exit path; the stream is closed before the connection is
                    // disconnected, and connection may still be null if openConnection was never
                    // reached.
                    downloadThread.threadRegistry.unregister(Thread.currentThread())
                    RequestResult.closeQuietly(stream)
                    connection?.disconnect()
                    // complete() is skipped after a timeout because finishTask was already
                    // scheduled for that case.
                    if (!downloadThread.timedOut.get()) {
                        downloadThread.complete()
                    }
                }
                // These lines run after the finally block, but only when the try exits normally,
                // which the catch ensures for any Exception.
                downloadThread.logEvent("THREAD_FINISHED", extras)
                // The threshold notice is sent after THREAD_FINISHED is logged and after cleanup,
                // and only if this or an earlier run set the flag.
                if (downloadThread.thresholdReached.get()) {
                    downloadThread.notifyThresholdReached(TestPhase.DOWNLOAD)
                }
            }

            // Repeats the cleanup pass until a pass finds no connections at all; each pass either
            // evicts one connection and loops at once, or waits and loops.
            4 -> while (true) {
                val pool = target as ConnectionPool
                val now = System.nanoTime()
                var evicted: PooledConnection? = null
                // The pool lock is held for the whole scan, so the counts and the choice of
                // connection stay consistent while it runs.
                val waitNanos: Long = synchronized(pool) {
                    // Starting at Long.MIN_VALUE means the first idle connection always becomes
                    // the longest-idle one.
                    var longestIdleDurationNs = Long.MIN_VALUE
                    var longestIdleConnection: PooledConnection? = null
                    var idleConnectionCount = 0
                    var inUseConnectionCount = 0
                    for (connection in pool.connections) {
                        // A positive result from pruneAndGetAllocationCount counts the connection as in use, so it is
                        // never chosen for eviction.
                        if (pool.pruneAndGetAllocationCount(connection, now) > 0) {
                            inUseConnectionCount++
                            continue
                        }
                        idleConnectionCount++
                        val idleDurationNs: Long = now - connection.idleAtNanos
                        if (idleDurationNs > longestIdleDurationNs) {
                            longestIdleConnection = connection
                            longestIdleDurationNs = idleDurationNs
                        }
                    }
                    val keepAliveNs = pool.keepAliveDurationNs
                    // Evict when the longest-idle connection has reached keepAliveNs, or when the
                    // idle count exceeds maxIdleConnections; otherwise compute how long to wait.
                    if (longestIdleDurationNs < keepAliveNs && idleConnectionCount <= pool.maxIdleConnections) {
                        when {
                            idleConnectionCount > 0 -> keepAliveNs - longestIdleDurationNs
                            inUseConnectionCount > 0 -> keepAliveNs
                            else -> {
                                pool.cleanupRunning = false // nothing left to clean up, so the loop ends
                                -1L
                            }
                        }
                    } else {
                        // When eviction is chosen because of the idle count alone,
                        // longestIdleConnection is still the one idle longest, so the oldest idle
                        // connection goes first.
                        pool.connections.remove(longestIdleConnection)
                        evicted = longestIdleConnection
                        0L
                    }
                }
                // The socket is closed after the lock is released, so a slow close does not block
                // other users of the pool.
                evicted?.let { SocketUtils.closeQuietly(it.socket) }
                if (waitNanos == -1L) {
                    return
                }
                // A result of 0 after an eviction loops straight away to check whether more
                // connections need evicting.
                if (waitNanos > 0L) {
                    val waitMillis = waitNanos / 1000000L
                    // Object.wait takes milliseconds plus leftover nanoseconds; for example
                    // 200000000123 ns becomes 200000 ms and 123 ns.
                    val remainingNanos = waitNanos - 1000000L * waitMillis
                    synchronized(pool) {
                        try {
                            (pool as java.lang.Object).wait(waitMillis, remainingNanos.toInt())
                        } catch (e: InterruptedException) {
                            // an interrupted wait just runs the cleanup again
                        }
                    }
                }
            }

            5 -> {
                val runner = target as TestBarrierRunner
                try {
                    // The runner completes only after every party reaches the barrier; on failure
                    // onError is called instead of complete().
                    runner.startBarrier.await()
                    runner.complete()
                } catch (e: InterruptedException) {
                    runner.onError(e)
                    // Sets the interrupt flag on this thread again after reporting the error, so
                    // code later in the same thread can still see it.
                    Thread.currentThread().interrupt()
                } catch (e: BrokenBarrierException) {
                    runner.onError(e)
                    Thread.currentThread().interrupt()
                }
            }

            6 -> {
                val meteor = target as Meteor
                // A view that has not been laid out yet retries every 100 ms instead of animating
                // against a zero size.
                if (meteor.height != 0 && meteor.width != 0) {
                    // travel is the bound passed to nextInt, which requires it to be at least 1;
                    // below that the animations are skipped but the loop goes on.
                    if (meteor.travel >= 1) {
                        // Animates each of five offsets from its current value to a random value
                        // in [inset, inset + travel), with one update listener per index.
                        for (i in 0 until 5) {
                            val newOffset = (meteor.random.nextInt(meteor.travel) + meteor.inset).toFloat()
                            val valueAnimator: ValueAnimator =
                                ValueAnimator.ofFloat(meteor.offsets[i], newOffset)
                            valueAnimator.duration = meteor.valueInterval.toLong()
                            valueAnimator.interpolator = meteor.interpolator
                            valueAnimator.addUpdateListener(AnimationUpdateListener(meteor, i))
                            valueAnimator.start()
                        }
                    }
                    // Posts this same Runnable again after one interval, so new targets are picked
                    // once per interval while the view has a size.
                    meteor.handler.postDelayed(this, meteor.valueInterval.toLong())
                } else {
                    meteor.handler.postDelayed(this, 100L)
                }
            }

            7 -> {
                val watchdog = target as TimeoutWatchdog
                // Logs the timeout first, then cancels the pending timeout, stops the executor's
                // tasks with shutdownNow and finishes.
                watchdog.owner.log.recordEvent("TIMEOUT_REACHED", null)
                watchdog.cancelTimeout()
                watchdog.executor.shutdownNow()
                watchdog.finish()
            }

            8 -> {
                val expand = target as ExpandAnimator
                val state: Int = expand.animationState
                val animator: ValueAnimator = expand.showHideAnimator
                // State 1 cancels the running animation and state 2 starts from where the
                // animation is; every other state returns without changing anything.
                if (state != 1) {
                    if (state != 2) {
                        return
                    }
                } else {
                    animator.cancel()
                }
                expand.animationState = 3
                // Animates from the current animated value down to 0 over 500 ms, so a cancelled
                // animation continues from the same point rather than jumping.
                animator.setFloatValues(animator.animatedValue as Float, 0.0f)
                animator.duration = 500L
                animator.start()
            }

            9 -> {
                val scroller = target as AutoScroller
                // With no selected item there is nothing to drag, so the branch does nothing and
                // does not post itself again.
                if (scroller.selected != null) {
                    val currentTimeMillis: Long = System.currentTimeMillis()
                    // deltaTimeMs is 0 on the first scroll pass, when dragScrollStartTime is
                    // Long.MIN_VALUE, and the time since scrolling began on later passes.
                    val deltaTimeMs: Long =
                        currentTimeMillis - if (scroller.dragScrollStartTime != Long.MIN_VALUE) scroller.dragScrollStartTime else currentTimeMillis
                    val layoutManager: LayoutManagerHelper = scroller.recyclerView.getLayoutManager()
                    if (scroller.tmpRect == null) {
                        scroller.tmpRect = Rect()
                    }
                    val itemView: View = scroller.selected.itemView
                    val rect: Rect = scroller.tmpRect
                    val recyclerView: RecyclerView? = layoutManager.recyclerView
                    // The rect holds the item's decoration insets, or zeros when the layout
                    // manager has no RecyclerView.
                    if (recyclerView == null) {
                        rect.set(0, 0, 0, 0)
                    } else {
                        rect.set(recyclerView.itemDecorInsetsForChild(itemView))
                    }
                    var deltaX = 0
                    if (layoutManager.canScrollHorizontally()) {
                        // Example: selectedStartX = 10, dx = -40, left inset 0 and paddingLeft 0
                        // give myDelta = -30, so with dx < 0 the list scrolls 30 px left.
                        val targetLeft: Int = (scroller.selectedStartX + scroller.dx).toInt()
                        val myDelta: Int = targetLeft - scroller.tmpRect.left - scroller.recyclerView.paddingLeft
                        // Scroll only toward the edge the item is moving to
                        deltaX = when {
                            scroller.dx < 0 && myDelta < 0 -> {
                                myDelta
                            }

                            // Scrolls right by how far the item's right edge, plus its right
                            // inset, goes past the padded right edge; 0 if it still fits.
                            scroller.dx > 0 -> {
                                val rightEdge: Int =
                                    targetLeft + scroller.selected.itemView.width + scroller.tmpRect.right
                                val offscreenPx: Int =
                                    scroller.recyclerView.width - scroller.recyclerView.paddingRight
                                val myOffset: Int = rightEdge - offscreenPx
                                if (myOffset > 0) myOffset else 0
                            }

                            else -> {
                                0
                            }
                        }
                    }

                    var deltaY = 0
                    if (layoutManager.canScrollVertically()) {
                        val targetTop: Int = (scroller.selectedStartY + scroller.dy).toInt()
                        val myDelta: Int = targetTop - scroller.tmpRect.top - scroller.recyclerView.paddingTop
                        // Scroll only toward the edge the item is moving to
                        deltaY = when {
                            // Same rule as the horizontal case, using the top and bottom edges, dy
                            // and the vertical padding.
                            scroller.dy < 0 && myDelta < 0 -> {
                                myDelta
                            }

                            scroller.dy > 0 -> {
                                val bottomEdge: Int =
                                    targetTop + scroller.selected.itemView.height + scroller.tmpRect.bottom
                                val offScreenEdge: Int =
                                    scroller.recyclerView.height - scroller.recyclerView.paddingBottom
                                val myOffset: Int = bottomEdge - offScreenEdge
                                if (myOffset > 0) myOffset else 0
                            }

                            else -> {
                                0
                            }
                        }
                    }
                    // The callback scales the raw overshoot using the item size, the list size and
                    // how long scrolling has lasted, and may return 0.
                    if (deltaX != 0) {
                        val itemWidth = scroller.selected.itemView.width
                        deltaX = scroller.callback.interpolateOutOfBoundsScroll(
                            scroller.recyclerView,
                            itemWidth,
                            deltaX,
                            scroller.recyclerView.width,
                            deltaTimeMs
                        )
                    }
                    if (deltaY != 0) {
                        val itemHeight = scroller.selected.itemView.height
                        deltaY = scroller.callback.interpolateOutOfBoundsScroll(
                            scroller.recyclerView,
                            itemHeight,
                            deltaY,
                            scroller.recyclerView.height,
                            deltaTimeMs
                        )
                    }
                    // When neither axis needs to scroll the start time is reset, so the next drag
                    // past an edge starts its timing again.
                    if (deltaX == 0 && deltaY == 0) {
                        scroller.dragScrollStartTime = Long.MIN_VALUE
                    } else {
                        if (scroller.dragScrollStartTime == Long.MIN_VALUE) {
                            scroller.dragScrollStartTime = currentTimeMillis
                        }
                        // After scrolling, moveIfNecessary lets the item swap places at its new
                        // position, and this runnable is posted for the next animation frame so
                        // scrolling continues while the item stays past an edge.
                        scroller.recyclerView.scrollBy(deltaX, deltaY)
                        val selected = scroller.selected
                        if (selected != null) {
                            scroller.moveIfNecessary(selected)
                        }
                        // Removes the scroller's pending scroll runnable first so that at most one
                        // copy waits for the next frame.
                        scroller.recyclerView.removeCallbacks(scroller.scrollRunnable)
                        ViewTagMap.animatorMap
                        scroller.recyclerView.postOnAnimation(this)
                    }
                }
            }

            // Runs the layout manager's gap check from a post instead of in the middle of a layout
            // pass.
            10 -> (target as StaggeredGridLayoutManager).invokeCheckForGaps()

            // Drains the host's pending queue from a posted task.
            11 -> (target as MeasurementService).host.processQueue()

            12 -> {
                // Marks the app as backgrounded: it logs, sets the stored background flag and
                // host.isBackgrounded, updates the session timer unless the config skips it, then
                // reports the time.
                val tracker = target as ForegroundTracker
                val dispatcher = tracker.dispatcher
                (dispatcher.owner as MeasurementHost).checkOnWorkerThread()
                val host = dispatcher.owner as MeasurementHost
                host.getLog().debugLog.log("Application going to the background")
                host.getPreferences().backgroundFlag.set(true)
                host.checkOnWorkerThread()
                host.isBackgrounded = true
                val app = host.app as MeasurementApp
                if (!app.config.isSessionUpdateSkipped()) {
                    val sessionTime: Long = tracker.sessionTime
                    val sessionTimer = host.sessionTimer
                    (sessionTimer.owner as SessionGuard).verifyThread()
                    // Passes the tracked session time to the session timer, with both Boolean
                    // arguments false.
                    sessionTimer.update(sessionTime, false, false)
                }

                u4_2.r.get()
                // With the flag on, the background time is only written to the verbose log;
                // otherwise an "_ab" event with origin "auto" and an empty Bundle is logged.
                val flagEnabled = app.config.isEnabled(null, MeasurementFlags.BACKGROUND_TIMESTAMP)
                val timestamp: Long = tracker.timestamp
                if (flagEnabled) {
                    host.getLog().verboseLog.logValue(timestamp, "Application backgrounded at: timestamp_millis")
                } else {
                    host.getEventLogger().logEvent(timestamp, Bundle(), "auto", "_ab")
                }
            }

            13 -> {
                // Builds the components in a fixed order: connection factory, metrics client,
                // config, upload scheduler, measurement component, alarm scheduler, receiver, then
                // service; each initialize() runs before its component is stored on the host.
                val host = target as MeasurementComponentHost
                host.getScheduler().checkOnWorkerThread()
                host.connectionFactory = ServiceConnectionFactory(host)
                val appMetricsClient = AppMetricsClient(host)
                appMetricsClient.initialize()
                host.metricsClient = appMetricsClient
                val configHolder = host.getConfigHolder()
                val appConfig = host.appConfig
                Preconditions.checkNotNull(appConfig)
                configHolder.config = appConfig
                val uploadScheduler = UploadScheduler(host)
                uploadScheduler.initialize()
                host.uploadScheduler = uploadScheduler
                val appMeasurementComponent = AppMeasurementComponent(host)
                appMeasurementComponent.initialize()
                host.measurementComponent = appMeasurementComponent
                val alarmScheduler = AlarmScheduler(host, 1)
                alarmScheduler.initialize()
                host.alarmScheduler = alarmScheduler
                val measurementReceiver = MeasurementReceiver(host)
                measurementReceiver.initialize()
                host.receiver = measurementReceiver
                host.service = MeasurementService(host)
                // A mismatch between the initialized and expected counts is only logged; start-up
                // continues and initialized is still set to true.
                if (host.initializedCount != host.expectedCount) {
                    host.getLog().errorLog.logValues(
                        host.initializedCount,
                        host.expectedCount,
                        "Not all upload components initialized"
                    )
                }
                host.initialized = true
                host.getScheduler().checkOnWorkerThread()
                val metricsClient = host.metricsClient
                MeasurementComponentHost.requireInitialized(metricsClient)
                metricsClient.prepare()
                // firstRunTime is written only while it is still 0, so a time recorded earlier is
                // kept.
                if (host.uploadScheduler.firstRunTime.get() == 0L) {
                    val firstRunTime = host.uploadScheduler.firstRunTime
                    host.getClock()
                    firstRunTime.set(System.currentTimeMillis())
                }
                // Processes the queued work only after every component exists and initialized is
                // true.
                host.processQueue()
            }

            14 -> {
                val app = target as MeasurementApp
                val settings = app.settings
                MeasurementApp.requireSettings(settings)
                settings.checkOnWorkerThread()
                // Only an eligibility of exactly 1 starts the trigger work, on its own new thread,
                // so the calling thread is not blocked; any other value only logs a warning.
                if (settings.getEligibility() == 1L) {
                    val triggerProcessor = app.triggerProcessor
                    MeasurementApp.requireProcessor(triggerProcessor)
                    val triggerTask = TriggerTask(3)
                    triggerTask.target = triggerProcessor
                    Thread(triggerTask).start()
                } else {
                    val logger = app.logger
                    MeasurementApp.requireLogger(logger)
                    logger.warnLog.log("registerTrigger called but app not eligible")
                }
            }

            15 -> {
                val task = target as TimedTask
                val interval: Long = task.interval
                // Hands this Runnable to the countdown along with the task's interval, and the
                // countdown is stored on the task before start() is called.
                val countdownTask = CountdownTask(this, interval, 1)
                task.countdown = countdownTask
                countdownTask.start()
            }

            16 -> {
                val tracker = target as RoomDatabaseHolder
                // Holds the database's read lock for the whole check; a return from inside the try
                // still runs the finally block, so the lock is always released.
                val readLock = tracker.database.readWriteLock.readLock()
                readLock.lock()
                val updatedTableIds: Set<Int> = try {
                    // compareAndSet clears the pending flag in the same step as it reads it, so
                    // only one run acts on each refresh request, and the check is skipped while
                    // the database is already in a transaction.
                    if (tracker.ensureInitialized() && tracker.pendingRefresh.compareAndSet(true, false)
                        && !tracker.database.getOpenHelper().writableDatabase.inTransaction()
                    ) {
                        val db = tracker.database.getOpenHelper().writableDatabase
                        // The read and the flag reset share one non-exclusive transaction, so both
                        // are committed or rolled back together.
                        db.beginTransactionNonExclusive()
                        try {
                            val ids = readInvalidatedTableIds()
                            db.setTransactionSuccessful()
                            ids
                        } finally {
                            db.endTransaction()
                        }
                    } else {
                        return
                    }
                } catch (e: IllegalStateException) {
                    SentryLogcatAdapter.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e)
                    emptySet()
                } catch (e: SQLiteException) {
                    SentryLogcatAdapter.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e)
                    emptySet()
                } finally {
                    readLock.unlock()
                }

                if (updatedTableIds.isNotEmpty()) {
                    val holder = target as RoomDatabaseHolder
                    // Observers are notified while observerMap is locked, so the map cannot be
                    // changed during the iteration; each observer gets the same set of ids.
                    synchronized(holder.observerMap) {
                        val iterator = holder.observerMap.iterator()
                        while (iterator.hasNext()) {
                            ((iterator.next() as Map.Entry<*, *>).value as TableObserverEntry)
                                .notifyTables(updatedTableIds)
                        }
                    }
                }
            }

            17 -> {
                val updater = target as RelativeTimeUpdater
                val timestamp: Long = updater.record.timestamp
                // Formats the time relative to now with a minimum resolution of 60000 ms (one
                // minute) and a transition resolution of 604800000 ms (seven days), using the
                // given format flags.
                updater.currentText = DateUtils.getRelativeDateTimeString(
                    Application.instance.getApplicationContext(),
                    timestamp,
                    60000L,
                    604800000L,
                    262144
                ).toString()
                // The fade-out runs only when the text changed, and shownText is updated first so
                // the next pass compares against the new text.
                if (updater.currentText != updater.shownText) {
                    val string: String = updater.currentText
                    updater.shownText = string
                    val textView = updater.view
                    if (textView != null) {
                        val alphaAnimation = AlphaAnimation(1.0f, 0.0f)
                        alphaAnimation.duration = 250L
                        alphaAnimation.setAnimationListener(FadeOutListener(textView, string))
                        textView.label.startAnimation(alphaAnimation)
                    }
                }
                // Runs the refresh runnable again 30000 ms later, even when the text has not
                // changed, so relative times stay current.
                updater.handler.postDelayed(updater.refreshRunnable, 30000L)
            }

            18 -> {
                val holder = target as CallbackHolder
                // The callback is read and dispatched under the holder's lock, so it cannot be
                // replaced during the dispatch; a null callback is skipped.
                synchronized(holder.lock) {
                    val callbackTask = holder.callback as CallbackTask?
                    callbackTask?.dispatch()
                }
            }

            else -> (target as ThreadLocalHolder).flag.let {
                (it as ThreadLocal<Boolean>).set(true)
            }
        }
    }
}
