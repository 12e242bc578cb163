package measurement

// Which subscription measures: 0 = the one whose data is connected, 1 = the default one.
data class SubscriptionConfig(val selectionMode: Int = 0)
