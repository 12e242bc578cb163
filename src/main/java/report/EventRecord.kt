package report

// A crash report's session record.
class EventRecord(
    @JvmField val generator: String?, @JvmField val identifier: String?, @JvmField val appQualitySessionId: String?,
    @JvmField val startedAt: Long?, @JvmField val endedAt: Long?, @JvmField val crashed: Boolean?, @JvmField val app: AppInfo?,
    @JvmField val user: UserInfo?, @JvmField val os: OsInfo?, @JvmField val device: EventDevice?, @JvmField val events: List<*>?,
    @JvmField val generatorType: Int?
)
