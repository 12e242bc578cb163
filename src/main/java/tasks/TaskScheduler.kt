/*
 * Stops, discards and marks tasks across several pipelines, and separately extracts values from a
 * telephony ServiceState. All eight slots are typed Any?, and each method casts them back, so
 * markTaskRunning, stop and discard need the first constructor, while onServiceStateChanged needs
 * the second; other combinations fail at the casts. onServiceStateChanged writes its results into
 * the last four slots. Running work is tracked in the short pipeline's runningTasks map, which
 * stop and discard both lock, and alarms are cancelled by rebuilding the task's PendingIntent.
 */
package tasks

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.job.JobScheduler
import android.telephony.ServiceState
import com.raltatia.sdk.common.measurements.base.ApiServiceStateReader
import com.raltatia.sdk.common.measurements.base.RegistrationServiceStateReader
import com.raltatia.sdk.common.measurements.base.ServiceStateStringParser
import config.SdkConfig
import device.DeviceSdk
import keepalive.KeepAlivePipeline
import longpipeline.LongPipeline
import longrunning.LongRunningPipeline
import repository.DefaultTaskRepository
import repository.TaskRepository
import shortpipeline.ShortPipeline
import traffic.NetworkTrafficRepository
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicBoolean

class TaskScheduler {
    val shortPipeline: Any?
    val longPipeline: Any?
    val longRunningPipeline: Any?
    val keepAlivePipeline: Any?
    var executionChecker: Any? = null
    var taskRepository: Any? = null
    var networkTrafficRepository: Any? = null
    var configRepository: Any? = null

    constructor(
        shortPipeline: ShortPipeline,
        longPipeline: LongPipeline,
        longRunningPipeline: LongRunningPipeline,
        keepAlivePipeline: KeepAlivePipeline,
        executionChecker: ExecutionChecker,
        taskRepository: TaskRepository,
        networkTrafficRepository: NetworkTrafficRepository,
        configRepository: io.sentry.internal.debugmeta.c_2
    ) {
        this.shortPipeline = shortPipeline
        this.longPipeline = longPipeline
        this.longRunningPipeline = longRunningPipeline
        this.keepAlivePipeline = keepAlivePipeline
        this.executionChecker = executionChecker
        this.taskRepository = taskRepository
        this.networkTrafficRepository = networkTrafficRepository
        this.configRepository = configRepository
    }

    /**
     * Fills only the four pipeline slots, in the order onServiceStateChanged casts them: parser,
     * device SDK, fallback reader, API reader.
     */
    constructor(
        parser: ServiceStateStringParser?,
        deviceSdk: DeviceSdk?,
        fallbackReader: RegistrationServiceStateReader?,
        stateReader: ApiServiceStateReader?
    ) {
        shortPipeline = parser
        longPipeline = deviceSdk
        longRunningPipeline = fallbackReader
        keepAlivePipeline = stateReader
    }

    /**
     * Stores the eight arguments positionally into the eight slots, in declaration order.
     */
    constructor(
        firstText: String?,
        secondText: String?,
        items: ArrayList<*>?,
        fourthText: String?,
        fifthText: String?,
        sixthText: String?,
        seventhText: String?,
        measurement: com.google.android.gms.internal.measurement.b_2?
    ) {
        shortPipeline = firstText
        longPipeline = secondText
        longRunningPipeline = items
        keepAlivePipeline = fourthText
        executionChecker = fifthText
        taskRepository = sixthText
        networkTrafficRepository = seventhText
        configRepository = measurement
    }

    // Reads values from the service state, parsing its string form where no direct value is available.
    fun onServiceStateChanged(serviceState: ServiceState?, primaryCellInfoHash: String?) {
        // Example: a result of 310 is stored as is, while -1 with a null serviceState leaves the
        // slot null, because the fallback also needs a state.
        val incomingMcc = (shortPipeline as ServiceStateStringParser).valueForPrimaryCell(serviceState, primaryCellInfoHash)
        val fallbackReader = longRunningPipeline as RegistrationServiceStateReader

        // If valueForPrimaryCell returns null or a negative number, the value comes from fallbackReader.readRegistrations instead.
        executionChecker =
            if (incomingMcc == null || incomingMcc < 0) serviceState?.let { fallbackReader.readRegistrations(it) } else incomingMcc

        // The channel number always comes from parsing the string form; there is no API path for
        // it.
        networkTrafficRepository =
            serviceState?.let {
                ServiceStateStringParser.valueOf(it.toString(), ServiceStateStringParser.CHANNEL_NUMBER_KEY)
            }

        // stateReader is used only when DeviceSdk reports the service-state API. Otherwise the
        // value is parsed from the string form with key NR_FREQUENCY_RANGE_KEY.
        val stateReader =
            if ((longPipeline as DeviceSdk).hasServiceStateApi()) keepAlivePipeline as ApiServiceStateReader? else null
        // A null serviceState yields null on both paths.
        configRepository =
            if (stateReader != null) {
                serviceState?.let { stateReader.read(it) }
            } else {
                serviceState?.let {
                    ServiceStateStringParser.valueOf(it.toString(), ServiceStateStringParser.NR_FREQUENCY_RANGE_KEY)
                }
            }

        // This slot is always overwritten from readRegistrations, whatever the branches above produced.
        taskRepository = serviceState?.let { fallbackReader.readRegistrations(it) }
    }

    /**
     * One AtomicBoolean serves all traffic-tracking tasks, not a per-task count; stop sets it back
     * to false.
     */
    fun markTaskRunning(task: Task) {
        if (!task.tracksTraffic) {
            return
        }
        task.logName()
        ((networkTrafficRepository as NetworkTrafficRepository).trafficFlag as AtomicBoolean).set(true)
    }

    fun stop(task: Task) {
        task.logName()
        val shortPipeline = shortPipeline as ShortPipeline
        task.logName()
        // Only a STARTED task is interrupted; a task in any other state is just logged.
        if (task.state == TaskState.STARTED) {
            task.logName()
            task.interrupt(true)
        } else {
            task.logName()
        }
        val runningTasks = shortPipeline.runningTasks as HashMap<Any?, Any?>
        // Uses the same lock as discard. cancel(true) may interrupt a running future, and the
        // entry is removed even when no future was stored.
        synchronized(runningTasks) {
            val future = runningTasks[task.id] as Future<*>?
            future?.cancel(true)
            runningTasks.remove(task.id)
        }

        val nPipeline = longPipeline as LongPipeline
        // The PendingIntent is rebuilt from the task and cancelled both on itself and in
        // AlarmManager, so a pending alarm for the task no longer fires.
        val pendingIntent: PendingIntent = nPipeline.createPendingIntent(task, true)
        pendingIntent.cancel()
        (nPipeline.alarmManager as AlarmManager).cancel(pendingIntent)

        if (task.tracksTraffic) {
            task.logName()
            ((networkTrafficRepository as NetworkTrafficRepository).trafficFlag as AtomicBoolean).set(false)
        }

        val isAsyncEndTasksEnabled: Boolean =
            ((configRepository as io.sentry.internal.debugmeta.c_2).s as SdkConfig)
                .settings.taskConfig.asyncEndTasksEnabled
        val asyncRepository = taskRepository as TaskRepository

        // Whichever branch runs, the repository's onTaskStopped call after this block comes last,
        // after all cancellation steps.
        if (isAsyncEndTasksEnabled) {
            if (task.schedule.isAsync()) {
                val asyncTasks: List<Task> = (asyncRepository as DefaultTaskRepository).dataSource.getTasks()
                // The stopped task is counted if it is still stored, so a count of 1 means no
                // other async task remains. Example: two stored async tasks give 2, and the job is
                // kept.
                val asyncCount: Int = asyncTasks.count { it.schedule.isAsync() }

                task.logName()
                if (asyncCount == 1) {
                    task.logName()
                    val longRunningPipeline = longRunningPipeline as LongRunningPipeline
                    // Job id under which the long-running pipeline schedules its work.
                    (longRunningPipeline.jobScheduler as JobScheduler).cancel(1122115566)
                }
            } else {
                task.logName()
            }
        } else {
            keepAlivePipeline as KeepAlivePipeline
        }
        (asyncRepository as DefaultTaskRepository).onTaskStopped(task)
    }

    /**
     * Unlike stop, this neither interrupts the task, cancels its future, clears the traffic flag
     * nor touches the job scheduler. It persists an unscheduled, reset copy of the task and drops
     * its alarm.
     */
    fun discard(task: Task): Task {
        task.logName()
        val repository = taskRepository as DefaultTaskRepository
        val storedTask = repository.findTask(task)
        // The stored copy is preferred so its saved fields survive, and only runInfo is taken from
        // the argument; if nothing is stored, the argument itself is copied.
        val updatedTask =
            if (storedTask != null) {
                storedTask.copy(isScheduled = false, runInfo = task.runInfo).reset()
            } else {
                task.copy(isScheduled = false).reset()
            }

        repository.updateTask(updatedTask, false)

        val shortPipeline = shortPipeline as ShortPipeline
        val runningTasks = shortPipeline.runningTasks as HashMap<Any?, Any?>
        // Only the map entry is removed; a future that is still running is not cancelled here.
        synchronized(runningTasks) {
            runningTasks.remove(updatedTask.id)
        }

        val nPipeline = longPipeline as LongPipeline
        updatedTask.logName()
        val pendingIntent: PendingIntent = nPipeline.createPendingIntent(updatedTask, true)
        pendingIntent.cancel()
        (nPipeline.alarmManager as AlarmManager).cancel(pendingIntent)

        // The returned copy carries the reset, unscheduled state; the argument object is not
        // changed here.
        return updatedTask
    }
}
