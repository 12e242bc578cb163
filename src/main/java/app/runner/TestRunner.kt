package app.runner

// Records the events of a measurement run (kind 4 is the per-job recorder).
open class TestRunner(@JvmField val kind: Int) {
    private val events = ArrayList<String>()

    @Synchronized
    fun record(event: String) {
        events.add(event)
    }

    @Synchronized
    fun events(): List<String> = ArrayList(events)
}
