package F5

// The Wi-Fi scan config (information element count and byte limits).
typealias m0_2 = measurement.LocationConfig2
