/*
 * Enumerates the binder kinds: job results, task lists and video.
 */
package binding

enum class BinderType { JOB_RESULT, GET_TASKS, VIDEO }
