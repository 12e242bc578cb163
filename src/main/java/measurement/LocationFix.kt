package measurement

// A stored location fix; the MSL and vertical-accuracy fields are null where the device or fix has none.
data class LocationFix(
    val latitude: Double,
    val longitude: Double,
    val provider: String,
    val elapsedRealtimeMillis: Long,
    val systemTime: Long,
    val time: Long,
    val altitude: Double,
    val speed: Float,
    val bearing: Float,
    val accuracy: Float,
    val satellites: Int,
    val isMockProvider: Boolean,
    val mslAltitudeMeters: Double?,
    val mslAltitudeAccuracyMeters: Float?,
    val verticalAccuracyMeters: Float?
)
