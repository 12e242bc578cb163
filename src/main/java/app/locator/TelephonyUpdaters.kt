/*
 * Builds one of each telephony updater for signal strength, cell info and service state, plus a
 * c_2, all at construction. The c_2 and the service-state updater are built from the same
 * deviceSdk value.
 */
package app.locator

import com.raltatia.sdk.common.measurements.base.CellInfoUpdater
import com.raltatia.sdk.common.measurements.base.ServiceStateUpdater
import com.raltatia.sdk.common.measurements.base.SignalStrengthUpdater
import io.sentry.internal.debugmeta.c_2

class TelephonyUpdaters(@JvmField val deviceSdk: Any?) {
    @JvmField val signalStrengthUpdater: Any? = SignalStrengthUpdater()
    @JvmField val dependency: Any? = c_2(deviceSdk)
    @JvmField val cellInfoUpdater: Any? = CellInfoUpdater()
    @JvmField val serviceStateUpdater: Any? = ServiceStateUpdater(deviceSdk as DeviceSdk)
}
