/*
 * Turns the SDK config's task list into stored, timed tasks and runs them. start builds each task
 * with createTask and hands the non-manual ones to scheduleTask. scheduleTask stores the task and,
 * through submit, puts a timer on one shared executor, keyed by task id in the scheduler's
 * ShortPipeline map. When a timer fires, runTask runs the jobs and saves each result through the
 * listener. It then stamps the task's cross-task groups and plans the next run by calling
 * scheduleTask again. onTriggered queues runs on the same executor.
 */
package tasks

import android.content.Context
import app.config.ConfigMapper
import app.config.JobFactory
import app.domain.TaskItem
import app.domain.TaskSchedule
import app.domain.TriggerCallback
import app.job.SimpleJob
import app.jobcore.JobListener
import app.locator.ServiceLocator
import app.measurement.BaseNetworkTask
import app.measurement.JobConfig
import app.model.TaskConfig
import app.repository.TaskStore
import app.schedule.ScheduleType
import app.trigger.TriggerType
import app.trigger.WifiConnectionTrigger
import app.triggerbase.Trigger
import jobs.JobResult
import measurement.MeasurementConfig
import measurement.SdkConfig
import org.json.JSONObject
import registry.MeasurementConfigMapper
import sdk.SdkComponent
import trigger.ScheduleTrigger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

// Keeps the SDK's tasks: builds them from config, runs each one's jobs in order on its schedule, and follows triggers.
class TaskManager(private val locator: ServiceLocator) : TriggerCallback {
    @JvmField
    val lock = Any()
    /**
     * A single thread serves timed and triggered runs alike, so two runs never execute their jobs
     * at once, and a long run holds back every other pending run.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor()

    // The last run of each cross-task delay group: the task's id and when its run ended.
    private val groupRuns = ConcurrentHashMap<String, Pair<Long, Long>>()

    val taskStore: TaskStore get() = locator.taskStore()

    // Restores the saved config, then schedules the configured tasks and registers their triggers. The SDK start calls this.
    fun start() {
        val prefs = locator.context().getSharedPreferences(SdkComponent.PREFERENCES, Context.MODE_PRIVATE)
        prefs.getString("sdk_config_json-back", null)?.let { locator.configLoader().readJson(it) }
        val factory = locator.jobFactory()
        // configRepository().s must hold an SdkConfig here; the cast throws ClassCastException
        // otherwise.
        for (task in (locator.configRepository().s as SdkConfig).taskSchedulerConfig.tasks.map { createTask(it) }) {
            // Manual-only tasks are neither stored nor timed here, yet the triggers of every task,
            // manual ones included, are still registered.
            if (!task.schedule.manualOnly) addTask(task)
            JobFactory.registerTriggers(factory, task.primaryTriggers + task.secondaryTriggers)
        }
    }

    fun createTask(config: TaskConfig): TaskItem {
        val factory = locator.jobFactory()
        // Job names the factory cannot create are dropped, so a task may run fewer jobs than
        // configured, or none at all.
        val jobs = config.jobs.mapNotNull { factory.createJobByName(it, config.name) }
        val s = config.schedule
        val schedule = TaskSchedule(s.initialDelayInMs, s.repeatPeriodInMs, s.repeatCount, s.manualExecution,
            ScheduleType.fromName(s.scheduleType), s.spacingDelayInMs)
        // The id is the name's hashCode, so the same name always gives the same id across starts
        // and configs; for example, "a" gives 97.
        return TaskItem(config.name.hashCode().toLong(), config.name, jobs, schedule,
            factory.createTriggers(config.executionTriggers), factory.createTriggers(config.interruptionTriggers), config)
    }

    // Drops the stored tasks that the new task list no longer has.
    fun syncTasks(tasks: List<TaskItem>, storedTasks: List<TaskItem>) {
        // Tasks match by id alone, so a task kept under the same name survives whatever else
        // changed in its config. An empty new list removes every stored task.
        val ids = tasks.map { it.id }.toSet()
        for (stored in storedTasks.filter { it.id !in ids }) {
            // Unregistered while still stored: a trigger goes only when this task is its last user.
            locator.jobFactory().unregisterTriggers(stored.primaryTriggers + stored.secondaryTriggers, false)
            locator.taskScheduler().stop(stored)
            locator.taskScheduler().discard(stored)
            taskStore.removeTask(stored)
        }
    }

    /**
     * Keeps the stored run count on the new definition, so changing a task's config does not give
     * back runs its repeatCount has already used.
     */
    fun mergeTask(task: TaskItem, storedTask: TaskItem): TaskItem = task.copy(runInfo = storedTask.runInfo)

    fun addTask(task: TaskItem) = scheduleTask(task, false, ScheduleTrigger.SCHEDULE_NEW_TASK_TRIGGER)

    // Stores the task and, unless it waits for a trigger or its runs are used up, starts its timer; replace restarts a pending timer.
    fun scheduleTask(task: TaskItem, replace: Boolean, trigger: ScheduleTrigger) {
        // A repeatCount from 0 up to the runs already made means used up; a negative one never
        // does. repeatCount 3 with runInfo 3 is used up, 3 with runInfo 2 is not, and repeatCount
        // 0 is used up from the start.
        val usedUp = task.schedule.repeatCount in 0..task.runInfo
        val scheduled = task.copy(isScheduled = !usedUp)
        taskStore.updateTask(scheduled, false)
        if (usedUp || scheduled.schedule.isAsync() || scheduled.schedule.manualOnly) return
        // A reschedule waits repeatPeriodMs from the end of the last run; every other trigger
        // waits initialDelayMs.
        val delay = if (trigger == ScheduleTrigger.RESCHEDULE_TASK_TRIGGER) scheduled.schedule.repeatPeriodMs else scheduled.schedule.initialDelayMs
        submit(scheduled, delay, replace)
    }

    private fun submit(task: TaskItem, delayMs: Long, replace: Boolean) {
        val running = locator.taskScheduler().shortPipeline as shortpipeline.ShortPipeline
        synchronized(running.runningTasks) {
            val pending = running.runningTasks[task.id] as Future<*>?
            if (pending != null && !pending.isDone) {
                // Inside runTask, the task's own Future is still running and so is not done. That
                // is why the reschedule and the cross-task wait pass replace = true; otherwise the
                // next run would be dropped here. cancel(false) never interrupts a run in
                // progress; it only stops a timer that has not yet fired.
                if (!replace) return
                pending.cancel(false)
            }
            running.runningTasks[task.id] = executor.schedule({ runTask(task) }, delayMs, TimeUnit.MILLISECONDS)
        }
    }

    // Runs a fresh copy of the task's jobs in order; each result goes to the results store. Then plans the next run.
    fun runTask(task: TaskItem) {
        val wait = crossTaskWait(task)
        // A positive wait puts the whole run back on a timer for that many milliseconds, and
        // nothing is marked started before this return. Zero or a negative remainder runs now.
        if (wait > 0) return submit(task, wait, true)
        val run = locator.jobFactory().prepareTask(task)
        run.state = TaskState.STARTED
        taskStore.updateTask(run, true)
        locator.taskScheduler().markTaskRunning(run)
        val measurementConfig = measurementConfigFor(run)
        // One id for the run: its jobs save and read the tested host and IP under it.
        val runId = locator.jobResultHandler().newId()
        // The assistant's recipes see this run's results only.
        locator._assistant?.let { assistant ->
            synchronized(assistant.recentResults) { assistant.recentResults.clear() }
            synchronized(assistant.recentJson) { assistant.recentJson.clear() }
        }
        for (job in run.jobs) {
            // This is checked before each job, so a state change made while a job runs lets that
            // job finish but skips the rest.
            if (run.state != TaskState.STARTED) break
            (job as? BaseNetworkTask)?.taskConfig = JobConfig(measurementConfig)
            (job as? SimpleJob)?.measurementConfig = measurementConfig
            job.listener = resultListener(run)
            try {
                job.execute(runId, run.dataEndpoint, false)
            } catch (e: Exception) {
                job.listener?.onError(job.name(), e.toString())
            }
        }
        if (run.state == TaskState.STARTED) run.state = TaskState.FINISHED
        // Ends the run as the scheduler stops a task: traffic flag lowered, run removed from the running tasks.
        locator.taskScheduler().stop(run)
        // Each of the task's groups is stamped with this run's end time, which crossTaskWait of
        // the group's other tasks measures from.
        task.config?.crossTaskDelayGroups?.forEach { groupRuns[it] = task.id to System.currentTimeMillis() }
        // A task that a new config dropped while it ran is not planned again; one that it changed keeps the change.
        val stored = taskStore.all().firstOrNull { it.id == task.id } ?: return
        val done = stored.copy(runInfo = stored.runInfo + 1)
        // A negative repeatCount repeats without end. With repeatCount 3, the third run leaves
        // runInfo at 3 and no further run.
        val more = done.schedule.repeatCount < 0 || done.runInfo < done.schedule.repeatCount
        // Runs may be left, yet a repeatPeriodMs of 0 or an async schedule still ends timing here,
        // with isScheduled false.
        if (more && done.schedule.repeatPeriodMs > 0 && !done.schedule.isAsync()) {
            scheduleTask(done, true, ScheduleTrigger.RESCHEDULE_TASK_TRIGGER)
        } else {
            taskStore.updateTask(done.copy(isScheduled = false), false)
        }
    }

    // How long a task that uses the cross-task delay must still wait: its groups' delays after another task of the group ran.
    private fun crossTaskWait(task: TaskItem): Long {
        val config = task.config?.takeIf { it.useCrossTaskDelay } ?: return 0L
        val now = System.currentTimeMillis()
        return (locator.configRepository().s as SdkConfig).taskSchedulerConfig.taskConfig.crossTaskDelays
            .filter { it.taskName in config.crossTaskDelayGroups }
            .maxOfOrNull { delay -> groupRuns[delay.taskName]?.takeIf { it.first != task.id }?.let { it.second + delay.delayInMs - now } ?: 0L } ?: 0L
    }

    // The SDK's measurement config with the task's config overrides laid over it.
    private fun measurementConfigFor(task: TaskItem): MeasurementConfig {
        val base = (locator.configRepository().s as SdkConfig).measurementConfig
        val override = task.config?.configOverride ?: return base
        return MeasurementConfigMapper(ConfigMapper(locator.crashReporter(), 0)).fromJson(override.toJson(), base)
    }

    private fun resultListener(run: TaskItem) = object : JobListener {
        override fun onPartialResult(jobType: String, result: Any?) = Unit

        override fun onResult(jobType: String, result: Any?) {
            val record = JSONObject().put("task_name", run.name).put("task_id", run.id).put("type", jobType)
                .put("time", System.currentTimeMillis())
            when (result) {
                is JobResult -> {
                    record.put("result", locator.jobResultDataMapper().map(result))
                    locator._assistant?.recentResults?.let { synchronized(it) { it.add(result) } }
                }
                is JSONObject -> {
                    record.put("result", result)
                    locator._assistant?.recentJson?.let { synchronized(it) { it[jobType] = result } }
                }
                // A null result still saves a record, only without a result key.
                null -> Unit
                else -> record.put("result", result.toString())
            }
            locator.jobResultsStore().save(record)
        }

        override fun onError(jobType: String, reason: String) {
            // The run is neither failed nor stopped here. For a job type of upload and a reason of
            // timeout, the message reads "upload failed: timeout".
            locator.crashReporter().reportError(IllegalStateException("$jobType failed: $reason"))
        }
    }

    // Starts the tasks this trigger runs and interrupts the running ones it stops.
    override fun onTriggered(type: TriggerType) {
        // A connected-to-SSID trigger starts only the tasks whose wifi_ssid_regex matches the network.
        @Suppress("DEPRECATION")
        val ssid = if (type == TriggerType.WIFI_CONNECTED_TO_SSID) locator.wifiManager().connectionInfo?.ssid else null
        for (task in taskStore.all()) {
            if (task.primaryTriggers.any { it.type() == type && ssidMatches(it, ssid, task) } && (task.schedule.isAsync() || task.schedule.executeOnTrigger)) {
                // Queued straight onto the executor, not through submit, so the run is not kept in
                // the running-tasks map and neither replaces nor waits for a pending timer. It
                // still waits behind any run in progress.
                executor.execute { runTask(task) }
            }
        }
        for (task in taskStore.runningTasks()) {
            if (task.secondaryTriggers.any { it.type() == type }) locator.taskScheduler().stop(task)
        }
    }

    /**
     * Only a WifiConnectionTrigger whose matcher answers false excludes the task; any other
     * trigger, or a missing matcher, counts as a match.
     */
    private fun ssidMatches(trigger: Trigger, ssid: String?, task: TaskItem) =
        (trigger as? WifiConnectionTrigger)?.ssidMatcher?.matchesSsid(ssid, task.config?.wifiSsidRegex) != false
}
