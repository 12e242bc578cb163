/*
 * Names app.repository.TaskStore as DefaultTaskRepository; TaskRepository aliases the very same
 * type.
 */
package repository

typealias DefaultTaskRepository = app.repository.TaskStore
