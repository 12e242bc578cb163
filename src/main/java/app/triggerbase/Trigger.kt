/*
 * Each subclass reports, through type(), the one trigger type it answers to.
 */
package app.triggerbase

import app.trigger.TriggerType

// A condition that starts or interrupts a task, watched through its data source.
abstract class Trigger(@JvmField val dataSource: TriggerDataSource) {
    abstract fun type(): TriggerType
}
