/*
 * Lets package jobs use app.repository.TaskStore under the TaskRepository name.
 */
package jobs

typealias TaskRepository = app.repository.TaskStore
