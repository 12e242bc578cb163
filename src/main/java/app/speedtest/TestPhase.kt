/*
 * Declaration order gives LATENCY ordinal 0, and SpeedTestRunner starts in that phase until
 * initialize sets another.
 */
package app.speedtest

enum class TestPhase {
    LATENCY,
    DOWNLOAD,
    UPLOAD
}
