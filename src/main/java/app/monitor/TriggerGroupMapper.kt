/*
 * Finds the SystemEvent whose name equals the trigger type's name and returns ReportMapper's group
 * for it, or null when no event has that name.
 */
package app.monitor

import app.report.mapping.ReportMapper
import app.system.SystemEvent
import app.trigger.TriggerType

class TriggerGroupMapper {
    fun groupFor(type: TriggerType): TriggerGroup? =
        SystemEvent.values().firstOrNull { it.name == type.name }?.let { ReportMapper.mapDataEvent(it) }
}
