/*
 * Names the domain task item Task within the tasks package.
 */
package tasks

typealias Task = app.domain.TaskItem
