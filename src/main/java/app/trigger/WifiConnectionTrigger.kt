package app.trigger

import app.triggerbase.TriggerDataSource
import io.sentry.hints.i_2

// A Wi-Fi connection state; the SSID matcher is set only for CONNECTED_TO_SSID.
class WifiConnectionTrigger(state: WifiConnectionState, dataSource: TriggerDataSource, @JvmField val ssidMatcher: i_2?) :
    StateTrigger(state, dataSource)
