/*
 * Gives the names ConfigLoader uses to JobFactory, ServiceLocator and the registry data source;
 * each function only forwards to the member it wraps.
 */
package registry

import app.domain.TaskItem
import app.locator.ServiceLocator
import app.model.TaskConfig
import app.trigger.TriggerRegistryDataSource
import app.triggerbase.Trigger

// The trigger registry is JobFactory.
typealias TriggerRegistry = app.config.JobFactory

// The names under which ConfigLoader calls the registry, its locator and its data source.
val TriggerRegistry.sdk: ServiceLocator get() = serviceLocator

fun TriggerRegistry.lock(): TriggerRegistryDataSource = triggerRegistry()

fun TriggerRegistryDataSource.currentTriggers(): List<Trigger> = registeredTriggers()

fun TriggerRegistry.refresh(triggers: List<Trigger>, force: Boolean) = unregisterTriggers(triggers, force)

/**
 * Goes through the companion's registerTriggers with this registry. The List<TaskItem> overload
 * needs its JvmName because both overloads erase to the same JVM signature. Its flatMap passes a
 * trigger shared by two tasks twice.
 */
fun TriggerRegistry.register(triggers: List<Trigger>) = TriggerRegistry.registerTriggers(this, triggers)

// A cross-task delay's tasks are registered by the triggers that start them; TaskManager holds their runs back.
@JvmName("registerTasks")
fun TriggerRegistry.register(tasks: List<TaskItem>) = register(tasks.flatMap { it.primaryTriggers })

fun TriggerRegistry.taskToJson(task: TaskConfig) = taskConfigToJson(task)

fun ServiceLocator.configStore() = configRepository()

fun ServiceLocator.taskRepository() = taskStore()
