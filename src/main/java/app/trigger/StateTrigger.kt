/*
 * A trigger whose type is simply the trigger type of the state it waits for.
 */
package app.trigger

import app.triggerbase.Trigger
import app.triggerbase.TriggerDataSource

open class StateTrigger(@JvmField val state: TriggerState, dataSource: TriggerDataSource) : Trigger(dataSource) {
    override fun type(): TriggerType = state.triggerType
}
