package location

/**
 * Records one registration: its type, the previous and new relays, an optional PendingIntent and a
 * listener id.
 */
class UpdateRegistration(
    @JvmField val type: Int,
    @JvmField val previous: CallbackRelay?,
    @JvmField val relay: CallbackRelay,
    @JvmField val pendingIntent: Any?,
    @JvmField val listenerId: String
)
