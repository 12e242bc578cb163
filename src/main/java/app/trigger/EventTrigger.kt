/*
 * A trigger whose type comes from its given state. With a null state, the type comes from the
 * system event source's current trigger type.
 */
package app.trigger

import app.datasource.SystemEventDataSource
import app.triggerbase.Trigger
import app.triggerbase.TriggerDataSource

// A one-off event; without a state, the system event source tells which one.
class EventTrigger(@JvmField val state: TriggerState?, dataSource: TriggerDataSource) : Trigger(dataSource) {
    constructor(dataSource: SystemEventDataSource) : this(null, dataSource)
    /**
     * The byte marker only tells this constructor apart from the one above, and its value is
     * ignored.
     */
    constructor(dataSource: SystemEventDataSource, @Suppress("UNUSED_PARAMETER") marker: Byte) : this(null, dataSource)

    override fun type(): TriggerType = state?.triggerType ?: (dataSource as SystemEventDataSource).triggerType
}
