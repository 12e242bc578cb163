/*
 * Run states; TaskManager sets STARTED, then FINISHED unless the state changed meanwhile.
 */
package tasks

enum class TaskState {
    NOT_STARTED, STARTED, FINISHED, FAILED, INTERRUPTED
}
