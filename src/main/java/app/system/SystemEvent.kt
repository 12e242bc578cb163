/*
 * Lets code name app.trigger.TriggerType as SystemEvent, the same type.
 */
package app.system

typealias SystemEvent = app.trigger.TriggerType
