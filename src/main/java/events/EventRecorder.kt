/*
 * Lets code name app.runner.TestRunner, whose only field is kind, EventRecorder.
 */
package events

typealias EventRecorder = app.runner.TestRunner
