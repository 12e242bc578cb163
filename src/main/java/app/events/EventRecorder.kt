/*
 * Gives app.runner.TestRunner the name EventRecorder in the events package.
 */
package app.events

typealias EventRecorder = app.runner.TestRunner
