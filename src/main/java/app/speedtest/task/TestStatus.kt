package app.speedtest.task

enum class TestStatus {
    IDLE,
    FINISHED
}
