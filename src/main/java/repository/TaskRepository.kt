/*
 * Gives app.repository.TaskStore another name, the same type that DefaultTaskRepository aliases.
 */
package repository

typealias TaskRepository = app.repository.TaskStore
