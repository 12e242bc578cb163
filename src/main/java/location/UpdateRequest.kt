package location

/**
 * Holds every input for one update call: operation code, parameters, PendingIntent, relay,
 * callbacks and listener id, all fixed at construction.
 */
class UpdateRequest(
    @JvmField val operation: Int,
    @JvmField val params: RequestParams,
    @JvmField val pendingIntent: Any?,
    @JvmField val relay: CallbackRelay,
    @JvmField val callback: Any?,
    @JvmField val completion: CompletionCallback,
    @JvmField val listenerId: String
)
