package model

// One finished speed test, a row of the table speed_test; speeds in Mbps, ping in ms.
class SpeedTestResult(
    var id: Long = 0,
    var time: Long = System.currentTimeMillis(),
    var download: Double = 0.0,
    var upload: Double = 0.0,
    var ping: Int = 0,
    var connectionType: Int = -1,
    var provider: String? = null,
    var serverName: String? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var label: String? = null
)
