/*
 * Drives one test phase in a fixed order. The caller first runs initialize, then workers register
 * and wait on startBarrier, and onTestStarted starts the clock. Each worker calls complete when
 * done, and finish runs once, from the last complete, a timeout task or onError. finish stops and
 * joins the threads, cancels the timers, collects the figures and fires the callbacks. The
 * volatile stopped flag is what worker loops poll. The timer is made in schedule on first use and
 * cancelled in release.
 */
package app.speedtest

import android.os.SystemClock
import android.util.Log
import java.net.InetAddress
import java.net.URL
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CyclicBarrier
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicBoolean

// Shared state of one speed-test phase: its threads, start barrier, timeout timer and callbacks.
open class SpeedTestRunner(
    @JvmField val timeoutMs: Long,
    @JvmField val threadCount: Int,
    @JvmField val config: SpeedTestResult,
    @JvmField val threadFactory: ThreadFactory
) {
    @JvmField
    var listener: TestCallback? = null

    @JvmField
    var pingCallback: TestCallback? = null

    /**
     * initialize must run before onTestStarted, finish or anything else that reads result,
     * otherwise an UninitializedPropertyAccessException is thrown.
     */
    lateinit var result: TestResult

    @JvmField
    var phase = TestPhase.LATENCY

    lateinit var timer: Timer

    @JvmField
    val timerStarted = AtomicBoolean(false)

    /**
     * Subclasses replace this list; LatencyTestRunner fills it from the config.
     */
    @JvmField
    var endpoints: MutableList<EndpointEntry> = ArrayList()

    @JvmField
    val resultItems: MutableList<ResultItem> = CopyOnWriteArrayList()

    @JvmField
    var uploadProvider: UploadProvider? = null

    /**
     * Must be assigned before any worker reaches await, as ThreadTask does at its start.
     */
    lateinit var startBarrier: CyclicBarrier

    @Volatile
    @JvmField
    var stopped = false

    @Volatile
    @JvmField
    var startTimeMs = 0L

    // Durations are measured on System.nanoTime from the start of the timed part; 0 before it.
    @Volatile
    private var startNanos = 0L

    // How many parties call complete() before the phase finishes by itself.
    @JvmField
    var partyCount = threadCount

    /**
     * Copy-on-write, so stopAll and finish can iterate over it while workers register or
     * unregister.
     */
    private val threads = CopyOnWriteArrayList<Thread>()
    /**
     * Every task given to schedule is held here, so cancelTimers can reach tasks that have not yet
     * fired.
     */
    private val timerTasks = CopyOnWriteArrayList<TimerTask>()
    // The threads that called complete(): a thread that completes twice counts once.
    private val completed = ConcurrentHashMap.newKeySet<Thread>()
    /**
     * Guards finish, so it runs once even when a timeout and the last complete race.
     */
    private val finished = AtomicBoolean(false)

    fun initialize(phase: TestPhase, result: TestResult) {
        this.phase = phase
        this.result = result
    }

    /**
     * Sets three clocks: elapsedRealtime for startTimeMs, nanoTime for elapsedMs, and wall time
     * for the result. A nonzero startNanos is what isStarted checks.
     */
    fun onTestStarted() {
        startTimeMs = SystemClock.elapsedRealtime()
        startNanos = System.nanoTime()
        result.testStartTime = System.currentTimeMillis()
        listener?.onStarted(result)
    }

    fun isStarted(): Boolean = startNanos != 0L

    /**
     * Integer division truncates: a start at 5000000000 ns read at 7500999999 ns gives 2500 ms.
     */
    fun elapsedMs(): Long = if (startNanos == 0L) 0L else (System.nanoTime() - startNanos) / 1000000L

    fun registerThread(thread: Thread) {
        threads.add(thread)
    }

    fun unregisterThread(thread: Thread) {
        threads.remove(thread)
    }

    // Schedules a task on this runner's timer, made on first use; cancelTimers cancels such tasks.
    fun schedule(task: TimerTask, delayMs: Long, periodMs: Long = 0L) {
        // Timer(true) runs on a daemon thread, so a pending timeout does not keep the process
        // alive. After release has cancelled the timer, a further schedule throws
        // IllegalStateException.
        if (!::timer.isInitialized) timer = Timer(true)
        timerTasks.add(task)
        // A period of 0 or less schedules one run; a positive period repeats every periodMs after
        // the first delay.
        if (periodMs > 0L) timer.schedule(task, delayMs, periodMs) else timer.schedule(task, delayMs)
    }

    /**
     * Cancels only the tasks and keeps the timer; release is what cancels the timer itself.
     */
    fun cancelTimers() {
        for (task in timerTasks) task.cancel()
        timerTasks.clear()
    }

    /**
     * The base runner counts its own buffers; a subclass returns true to count OS traffic instead.
     */
    open fun isOsTrafficMode(): Boolean = false

    fun reportError(e: Exception) {
        Log.w("SpeedTestRunner", "$phase failed", e)
    }

    /**
     * Logs the error, then counts the calling thread as done, so a failing worker still lets the
     * phase finish.
     */
    fun onError(e: Exception) {
        reportError(e)
        complete()
    }

    // One party (the calling thread) is done; the phase finishes when all of them are.
    fun complete() {
        // Counts by thread identity. With partyCount 3, threads A, B and C each call it and the
        // call from C finishes the phase; a second call from A adds nothing. With partyCount 0,
        // the first call finishes the phase.
        if (completed.add(Thread.currentThread()) && completed.size >= partyCount) finish()
    }

    fun stopAll() {
        // The flag is set before the interrupts, so an interrupted worker that checks stopped
        // already sees true.
        stopped = true
        for (thread in threads) {
            // Skips the calling thread, so a worker that ends up in finish does not interrupt
            // itself.
            if (thread !== Thread.currentThread()) thread.interrupt()
        }
    }

    fun release() {
        if (::timer.isInitialized) timer.cancel()
        threads.clear()
    }

    /**
     * The base runner ignores the phase and finishes at once; RunnerTimeoutTask passes null.
     */
    open fun onTimeout(phase: TestPhase?) = finish()

    // Stores the phase's figures in the result; runs once, after the phase's threads end and before the callbacks.
    protected open fun collect() {
    }

    fun finish() {
        // getAndSet returns true to every caller after the first, which then leaves at once.
        if (finished.getAndSet(true)) return
        stopAll()
        // Waits up to 2 s per thread, so with four slow threads this can block for about 8 s. The
        // current thread is skipped because it cannot end while it is waiting on itself.
        for (thread in threads) if (thread !== Thread.currentThread()) thread.join(2000L)
        // Cancels before collect, so no periodic task keeps writing while the figures are
        // gathered.
        cancelTimers()
        result.testEndTime = System.currentTimeMillis()
        collect()
        // Only a phase whose clock started reports a final result; one stopped before
        // onTestStarted reports only onFinished and onDone.
        if (isStarted()) pingCallback?.onResultReady(result)
        listener?.onFinished()
        listener?.onDone()
        // Runs last, after the callbacks, and drops the timer and the thread list.
        release()
    }

    /**
     * Receives the host name and its resolved address, which is null when resolution failed.
     */
    fun interface HostTask {
        fun run(host: String, ip: String?)
    }

    companion object {
        // Resolves the host (or a URL's host) on a new thread, then runs the task there with its IP.
        @JvmStatic
        fun resolveAndRun(hostOrUrl: String, task: HostTask) {
            Thread {
                // Any string containing "://" is parsed as a URL and only its host is kept;
                // anything else is taken as the host itself.
                val host = if (hostOrUrl.contains("://")) URL(hostOrUrl).host else hostOrUrl
                val ip = try {
                    InetAddress.getByName(host).hostAddress
                } catch (e: Exception) {
                    // A failed lookup still runs the task, with a null ip.
                    null
                }
                task.run(host, ip)
            }.start()
        }
    }
}
