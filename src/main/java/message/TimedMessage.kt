package message

// An in-stream event message (emsg box) to encode.
class TimedMessage(
    @JvmField val scheme: String,
    @JvmField val value: String?,
    @JvmField val durationMs: Long,
    @JvmField val id: Long,
    @JvmField val payload: ByteArray
)
