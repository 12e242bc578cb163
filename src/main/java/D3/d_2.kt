package D3

// Crashlytics settings: expiry, session data, feature flags, sampling values, cache duration.
class d_2(
    @JvmField val expiresAtMillis: Long,
    @JvmField val sessionData: c_2,
    @JvmField val featureFlags: b_2,
    @JvmField val onDemandUploadRatePerMinute: Double,
    @JvmField val onDemandBackoffBase: Double,
    @JvmField val onDemandBackoffStepDurationSeconds: Int
)
