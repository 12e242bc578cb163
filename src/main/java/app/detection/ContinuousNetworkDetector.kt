package app.detection

import android.content.Context

// Handed to the measurement jobs; BaseNetworkTask tells a connection change from the network type itself.
open class ContinuousNetworkDetector(@JvmField val context: Context)
