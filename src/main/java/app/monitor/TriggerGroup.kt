package app.monitor

// A trigger's group is the TriggerType that ReportMapper maps its event to.
typealias TriggerGroup = app.trigger.TriggerType
