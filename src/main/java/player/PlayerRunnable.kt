/*
 * One Runnable type serves three jobs chosen by kind, and any other kind does nothing; kind 3 logs
 * the global timeout value as its event.
 */
package player

// Work that the video test runs on its threads: 1 progress loop, 2 player set-up, 3 global timer start.
class PlayerRunnable(private val test: VideoPlayerTest, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            1 -> test.runProgressLoop()
            2 -> test.preparePlayer()
            3 -> test.addEvent("GLOBAL_TIMER_STARTED", test.globalTimeoutMs)
        }
    }
}
