/*
 * Names the task store TaskList within the storage package.
 */
package storage

typealias TaskList = app.repository.TaskStore
