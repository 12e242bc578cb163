/*
 * Gives BaseNetworkTask a second name, ScheduledTask, for the same type.
 */
package app.measurement

typealias ScheduledTask = BaseNetworkTask
