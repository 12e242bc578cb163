package app.tasks

import app.network.ConfigEvent

// A connectivity event that counts only after delaySeconds, so a newer event of the same kind can cancel it.
class EventTask(private val delaySeconds: Int, @JvmField val event: ConfigEvent, @JvmField val target: Any) : Runnable {
    override fun run() {
        Thread.sleep(delaySeconds * 1000L)
    }
}
