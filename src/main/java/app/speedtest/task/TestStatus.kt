/*
 * Four states with no fields; ordinals follow declaration order, starting with IDLE at 0.
 */
package app.speedtest.task

enum class TestStatus {
    IDLE,
    RUNNING,
    FINISHED,
    FAILED
}
