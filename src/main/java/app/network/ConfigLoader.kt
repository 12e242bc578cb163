/*
 * Holds twelve untyped slots that each method reads as a different type. The no-argument
 * constructor fills them with corner treatments, sizes and edge treatments, which the type getter
 * copies into a ConfigSnapshot. buildRecord reads the same slots as event-record properties, and
 * onEvent keeps pending futures in six of them. readJson and shouldRefresh treat the slots as
 * parser, stores, task manager and trigger registry. readJson merges built-in tasks into a parsed
 * config and saves it; if the hash differs, it applies the config, re-syncs tasks and triggers,
 * and persists the priority and excluded-device lists.
 */
package app.network

import appearance.ConfigSnapshot
import client.ConfigClient
import app.tasks.EventTask
import com.google.android.material.shape.AbsoluteCornerSize
import com.google.android.material.shape.CornerSize
import com.google.android.material.shape.CornerTreatment
import com.google.android.material.shape.CutCornerTreatment
import com.google.android.material.shape.EdgeTreatment
import com.google.android.material.shape.RoundedCornerTreatment
import logging.CrashReporter
import logging.ExcludedDevicesStore
import measurement.ConfigErrorResponse
import measurement.ConfigMapResponse
import measurement.DefaultTaskList
import measurement.SdkConfig
import measurement.TaskConfig
import measurement.TaskConfigItem
import measurement.TaskSchedulerConfig
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import prefs.PrefsWriter
import registry.CrossTaskDelayMapper
import registry.MeasurementConfigMapper
import registry.TriggerRegistry
import registry.configStore
import registry.currentTriggers
import registry.lock
import registry.refresh
import registry.register
import registry.sdk
import registry.taskRepository
import registry.taskToJson
import report.AppInfo
import report.EventDevice
import report.EventRecord
import report.OsInfo
import report.UserInfo
import sdk.ReportSetup
import sdk.SdkComponent
import storage.TaskList
import tasks.TaskManager
import time.SystemClock
import trigger.ScheduleTrigger
import java.util.concurrent.Future
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicReference

internal class ConfigLoader {
    /**
     * Every slot is Any? and is cast by each method that reads it, so its value must match that
     * method's cast or a ClassCastException is thrown.
     */
    var executor: Any? = null
    var identifier: Any? = null
    var configParser: Any? = null
    var configStore: Any? = null
    var taskScheduler: Any? = null
    var triggerManager: Any? = null
    var clock: Any? = null
    var logger: Any? = null
    var taskFactory: Any? = null
    var configUpdater: Any? = null
    var priorityListStore: Any? = null
    var excludedDevicesStore: Any? = null

    /**
     * Puts rounded treatments in the four corner slots, zero-size absolute sizes in the four size
     * slots and plain edge treatments in the four edge slots, which is the state the type getter
     * reads back.
     */
    constructor() {
        executor = RoundedCornerTreatment()
        identifier = RoundedCornerTreatment()
        configParser = RoundedCornerTreatment()
        configStore = RoundedCornerTreatment()
        taskScheduler = AbsoluteCornerSize(0.0F)
        triggerManager = AbsoluteCornerSize(0.0F)
        clock = AbsoluteCornerSize(0.0F)
        logger = AbsoluteCornerSize(0.0F)
        taskFactory = EdgeTreatment()
        configUpdater = EdgeTreatment()
        priorityListStore = EdgeTreatment()
        excludedDevicesStore = EdgeTreatment()
    }

    /**
     * Leaves every slot null; the argument only selects this overload. From this state, the type
     * getter yields a snapshot of nulls and buildRecord throws naming all six required properties.
     */
    constructor(@Suppress("UNUSED_PARAMETER") marker: Int)

    /**
     * Builds a new ConfigSnapshot on each read, mapping slots clockwise from top left: the first
     * four as corner treatments, the next four as corner sizes and the last four as edge
     * treatments.
     */
    val type: ConfigSnapshot
        get() {
            val snapshot = ConfigSnapshot(0)
            snapshot.topLeft = executor as CornerTreatment?
            snapshot.topRight = identifier as CornerTreatment?
            snapshot.bottomRight = configParser as CornerTreatment?
            snapshot.bottomLeft = configStore as CornerTreatment?
            snapshot.topLeftSize = taskScheduler as CornerSize?
            snapshot.topRightSize = triggerManager as CornerSize?
            snapshot.bottomRightSize = clock as CornerSize?
            snapshot.bottomLeftSize = logger as CornerSize?
            snapshot.topEdge = taskFactory as EdgeTreatment?
            snapshot.rightEdge = configUpdater as EdgeTreatment?
            snapshot.bottomEdge = priorityListStore as EdgeTreatment?
            snapshot.leftEdge = excludedDevicesStore as EdgeTreatment?
            return snapshot
        }

    /**
     * Collects each null required slot as a space-prefixed name and throws if any is found; e.g.
     * null identifier and clock slots give "Missing required properties: identifier app". The
     * other six slots may be null.
     */
    fun buildRecord(): EventRecord {
        var missing = if ((executor as String?) == null) " generator" else ""
        if ((identifier as String?) == null) {
            missing += " identifier"
        }
        if ((configStore as Long?) == null) {
            missing += " startedAt"
        }
        if ((triggerManager as Boolean?) == null) {
            missing += " crashed"
        }
        if ((clock as AppInfo?) == null) {
            missing += " app"
        }
        if ((excludedDevicesStore as Int?) == null) {
            missing += " generatorType"
        }
        if (missing.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:$missing")
        }
        // Passes all twelve slots positionally in declaration order, so their order here fixes
        // which slot feeds which record property.
        return EventRecord(
            executor as String?,
            identifier as String?,
            configParser as String?,
            configStore as Long?,
            taskScheduler as Long?,
            triggerManager as Boolean?,
            clock as AppInfo?,
            logger as UserInfo?,
            taskFactory as OsInfo?,
            configUpdater as EventDevice?,
            priorityListStore as List<*>?,
            excludedDevicesStore as Int?
        )
    }

    /**
     * Maps six connectivity events to their own slots, each then holding the future of the latest
     * scheduled run for that event; any other event is ignored. Each such slot must be null or a
     * Future before its first event.
     */
    fun onEvent(event: ConfigEvent) {
        when (event) {
            ConfigEvent.CELLULAR_CONNECTED_STATE_UPDATED -> clock = scheduleEvent(event, clock as Future<*>?)
            ConfigEvent.WIFI_CONNECTED_STATE_UPDATED -> logger = scheduleEvent(event, logger as Future<*>?)
            ConfigEvent.WIFI_ON_OFF -> taskFactory = scheduleEvent(event, taskFactory as Future<*>?)
            ConfigEvent.CONNECTIVITY_STATE_UPDATED -> configUpdater = scheduleEvent(event, configUpdater as Future<*>?)
            ConfigEvent.CONNECTIVITY_CHANGE_UPDATED ->
                priorityListStore = scheduleEvent(event, priorityListStore as Future<*>?)
            ConfigEvent.NETWORK_BLOCKED_UPDATED ->
                excludedDevicesStore = scheduleEvent(event, excludedDevicesStore as Future<*>?)
            else -> {}
        }
    }

    /**
     * Re-syncs the task manager with the tasks in the stored config, then rebuilds triggers:
     * current triggers are refreshed, each config task's primary and secondary triggers are
     * registered, and tasks named by cross-task delays are registered. Each stage takes its lock
     * separately, so other holders of those locks can run between stages.
     */
    fun shouldRefresh() {
        val storedConfig = (configStore as io.sentry.internal.debugmeta.c_2).s as SdkConfig
        // Tasks are created from the config before the manager lock is taken.
        val tasks = storedConfig.taskSchedulerConfig.tasks.map { (taskFactory as TaskManager).createTask(it) }
        val manager = taskScheduler as TaskManager
        synchronized(manager.lock) {
            // storedTasks is read before syncTasks and is not read again, so the matching below
            // uses that earlier result.
            val storedTasks = (manager.taskStore as TaskList).allTasks()
            manager.syncTasks(tasks, storedTasks)
            for (task in tasks) {
                task.summary()
                // Matches by id; if stored ids repeat, the first match is used.
                val storedTask = storedTasks.firstOrNull { it.id == task.id }
                if (storedTask != null) {
                    task.summary()
                    val mergedTask = manager.mergeTask(task, storedTask)
                    // A matched task is merged with its stored copy and, unless manual-only,
                    // rescheduled with the preconfigured-task trigger; a manual-only match is
                    // merged but not scheduled.
                    if (!task.schedule.manualOnly) {
                        manager.scheduleTask(mergedTask, true, ScheduleTrigger.SCHEDULE_PRECONFIGURED_TASK_TRIGGER)
                    }
                } else {
                    // An unmatched task is added only when it is not manual-only; a manual-only
                    // new task is neither added nor scheduled.
                    if (!task.schedule.manualOnly) {
                        manager.addTask(task)
                        continue
                    }
                    task.summary()
                }
            }
        }

        val registry = triggerManager as TriggerRegistry
        synchronized(registry.lock()) {
            registry.refresh(registry.lock().currentTriggers(), true)
        }

        val taskRegistry = triggerManager as TriggerRegistry
        // Tasks are created again, this time through the registry's sdk task manager, separately
        // from the list built above.
        val configTasks = (taskRegistry.sdk.configStore().s as SdkConfig).taskSchedulerConfig.tasks.map {
            taskRegistry.sdk.taskManager().createTask(it)
        }
        synchronized(taskRegistry.lock()) {
            for (task in configTasks) {
                taskRegistry.register(task.primaryTriggers)
                taskRegistry.register(task.secondaryTriggers)
            }
        }

        val taskConfig = (taskRegistry.sdk.configStore().s as SdkConfig).taskSchedulerConfig.taskConfig
        synchronized(taskRegistry.lock()) {
            // Each cross-task delay looks up tasks by its taskName and registers them under the
            // registry lock.
            for (delay in taskConfig.crossTaskDelays) {
                val delayedTasks = taskRegistry.sdk.taskRepository().tasksFor(delay.taskName)
                taskRegistry.register(delayedTasks)
            }
        }
    }

    /**
     * Cancels the previous future with interruption, then submits a new EventTask built from 5,
     * the event and this loader, and returns the future for the caller to store. Cancelling an
     * already finished future has no effect.
     */
    fun scheduleEvent(
        event: ConfigEvent,
        ft: Future<*>?,
    ): Future<*> {
        // A pending run for the same event is replaced by the new one
        if (ft != null) {
            ft.cancel(true)
        }
        val task = EventTask(5, event, this)
        // The executor slot must hold a ThreadPoolExecutor here; if submit rejects the task it
        // throws, and the old future stays cancelled.
        return (executor as ThreadPoolExecutor).submit(task)
    }

    /**
     * Parses a saved config string and handles a map result or an error result; any other result
     * does nothing.
     */
    fun readJson(configJson: String) {
        val result = (configParser as io.sentry.internal.debugmeta.c_2).parseSavedConfig(configJson)
        if (result is ConfigMapResponse) {
            val store = configStore as io.sentry.internal.debugmeta.c_2
            // Captures the config held before this call, because store.s is overwritten below and
            // the hash check needs the earlier value.
            val currentConfig = store.s as SdkConfig
            // Default tasks come from DefaultTaskList through a TaskSchedulerConfig built with a
            // default TaskConfig.
            val defaultTasks = TaskSchedulerConfig(TaskConfig(), DefaultTaskList.tasks, true).tasks

            // Built-in tasks are added to the received ones unless a task with the same id exists
            val received = result.config
            val receivedScheduler = received.taskSchedulerConfig
            // Received tasks keep their order and win on id clashes; e.g. received ids [a, b] and
            // defaults [b, c] give [a, b, c] with the received b.
            val mergedTasks = ArrayList<app.model.TaskConfig>()
            mergedTasks.addAll(receivedScheduler.tasks)
            for (task in defaultTasks) {
                if (mergedTasks.none { it.id == task.id }) {
                    mergedTasks.add(task)
                }
            }
            // Only the task list changes; the copy keeps every other received field, including the
            // received configHash.
            val merged = received.copy(
                taskSchedulerConfig = TaskSchedulerConfig(
                    receivedScheduler.taskConfig,
                    mergedTasks,
                    receivedScheduler.useTelephonyCallState
                )
            )
            val mergedResponse = ConfigMapResponse(merged)

            ReportSetup.prepare()
            val component = store.r as SdkComponent
            val mapper = component.configMapper()
            // The mapped measurement config becomes the base JSON object, and task_config, tasks
            // and use_telephony_call_state are added to it below.
            val configObject = (mapper.r as MeasurementConfigMapper).toJson(merged.measurementConfig)
            val configClient = mapper.s as ConfigClient
            val schedulerConfig = merged.taskSchedulerConfig

            val taskConfigMapper = configClient.taskConfigMapper as io.sentry.internal.debugmeta.c_2
            // If mapping the cross-task delays throws, the exception is logged and an empty object
            // is used, so task_config is written without cross_task_delays.
            val taskConfigJson = try {
                val json = JSONObject()
                val delays = schedulerConfig.taskConfig.crossTaskDelays.map {
                    (taskConfigMapper.r as CrossTaskDelayMapper).toJson(it)
                }
                val delaysArray = JSONArray()
                for (delay in delays) {
                    delaysArray.put(delay)
                }
                json.put("cross_task_delays", delaysArray)
                json
            } catch (e: Exception) {
                (taskConfigMapper.s as CrashReporter).logException(e)
                JSONObject()
            }
            configObject.put("task_config", taskConfigJson)

            val taskMapper = configClient.taskMapper as TriggerRegistry
            // Only JSONException is caught here; one failing task replaces the whole array with an
            // empty one.
            val tasksJson = try {
                val array = JSONArray()
                for (task in schedulerConfig.tasks) {
                    array.put(taskMapper.taskToJson(task))
                }
                array
            } catch (e: JSONException) {
                taskMapper.sdk.crashReporter().logException(e)
                JSONArray()
            }
            configObject.put("tasks", tasksJson)
            configObject.put("use_telephony_call_state", schedulerConfig.useTelephonyCallState)

            // content carries the config's identity fields and the config object, and is wrapped
            // under a content key before being serialized.
            val content = JSONObject()
            content.put("lastModifiedAt", merged.lastModifiedAt)
            content.put("metaId", merged.metaId)
            content.put("config_id", merged.configId)
            content.put("config_hash", merged.configHash)
            content.put("cohort_id", merged.cohortId)
            content.put("config", configObject)
            val wrapper = JSONObject()
            wrapper.put("content", content)
            val serialized = wrapper.toString()
            // The merged config replaces the store's config and its JSON is written under
            // sdk_config_json-back before the hash check, so it is saved even when the hash is
            // unchanged.
            if (serialized.isNotEmpty()) {
                store.s = merged
                component.preferences().putString("sdk_config_json-back", serialized)
            }

            val receivedHash = received.configHash
            // Applies the config only when the received hash is empty or differs from the earlier
            // config's hash; e.g. an earlier hash h1 with a received h1 skips this block.
            if (receivedHash.isEmpty() || receivedHash != currentConfig.configHash) {
                val newConfig = mergedResponse.config
                // The time is saved under key back only when the new hash is non-empty; the clock
                // slot is only cast, and the time comes from System.currentTimeMillis.
                if (newConfig.configHash.isNotEmpty()) {
                    clock as SystemClock
                    val currentTimeMillis = System.currentTimeMillis()
                    (store.r as SdkComponent).preferences().putLong("back", currentTimeMillis)
                }
                (configUpdater as ConfigClient).applyConfig(newConfig)
                // Task and trigger sync runs after applyConfig and reads the config that was put
                // in the store above.
                shouldRefresh()

                val measurementConfig = newConfig.measurementConfig
                val sdkPriorityList = measurementConfig.priorityConfig.sdkPriorityList
                val priorityStore = priorityListStore as CrashReporter
                @Suppress("UNCHECKED_CAST")
                val storedPriorityList = priorityStore.priorityList as AtomicReference<String?>
                // getAndSet stores the new list and returns the old one, so preferences are
                // written only when the value changes.
                if (storedPriorityList.getAndSet(sdkPriorityList) != sdkPriorityList) {
                    PrefsWriter.putString(priorityStore.context(), "sdkPriorityList", sdkPriorityList)
                }

                val excludedDevices = measurementConfig.deviceConfig.excludedDevices
                val devicesStore = excludedDevicesStore as ExcludedDevicesStore
                if (devicesStore.excludedDevices.getAndSet(excludedDevices) != excludedDevices) {
                    // The excluded devices are persisted as a JSON array string.
                    val devicesJson = JSONArray(excludedDevices).toString()
                    PrefsWriter.putString(devicesStore.context, "excludedDevices", devicesJson)
                }
            }
        } else if (result is ConfigErrorResponse) {
            // The error is logged with the full input text in its message.
            ReportSetup.prepare()
            val message = "Unable to initialise config: $configJson"
            (logger as CrashReporter).logError(result.exception, message)
        }
    }

    companion object {
        @JvmStatic
        fun checkCorner(corner: CornerTreatment?) {
            if (corner is RoundedCornerTreatment) {
                return
            }
            if (corner is CutCornerTreatment) {
                return
            }
        }
    }
}
