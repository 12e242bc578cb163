package tasks

// A task as the scheduler orders it: higher priority runs first.
open class ScheduledTask(@JvmField val priority: Int)
