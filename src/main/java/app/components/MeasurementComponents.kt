/*
 * Bundles a telephony manager, loosely typed helpers and per-instance stores that measurement code
 * reads as plain fields. Three constructors fill different subsets. The primary takes raw values.
 * The subscription constructor passes its arguments in order into the primary's slots and also
 * keeps the service-state updater under its own type. The empty one leaves all of these null.
 * Whatever the constructor, every instance gets its own fresh DeviceStatus, selection config,
 * selection store and fetcher.
 */
package app.components

import android.content.Context
import android.telephony.TelephonyManager
import app.device.DeviceStatus
import app.http.HttpFetcher
import app.servers.ServerSelectionConfig
import app.servers.ServerSelectionStore

// What the speed-test server selection and upload run with (TestFactory.sharedData).
class MeasurementComponents(
    context: Any?,
    @JvmField val telephonyManager: TelephonyManager?,
    @JvmField val permissionChecker: Any?,
    deviceSdk: Any?,
    @JvmField val trafficStatsProvider: Any?,
    @JvmField val appProcessInfo: Any?
) {
    // The telephony updaters of one subscription (JobFactory's telephony and video roles).
    constructor(
        subscriptionTelephony: app.telephony.SubscriptionTelephony?,
        cellInfoUpdater: com.raltatia.sdk.common.measurements.base.CellInfoUpdater,
        dependency: io.sentry.internal.debugmeta.c_2,
        deviceSdk: app.locator.DeviceSdk,
        signalStrengthUpdater: com.raltatia.sdk.common.measurements.base.SignalStrengthUpdater,
        serviceStateUpdater: com.raltatia.sdk.common.measurements.base.ServiceStateUpdater
    ) : this(dependency, subscriptionTelephony?.telephonyManager, cellInfoUpdater, deviceSdk, signalStrengthUpdater, serviceStateUpdater) {
        // This body runs after every property initializer, so the null default at the declaration
        // below does not overwrite the updater.
        this.serviceStateUpdater = serviceStateUpdater
    }

    /**
     * Null unless the object was built through the subscription constructor.
     */
    @JvmField var serviceStateUpdater: com.raltatia.sdk.common.measurements.base.ServiceStateUpdater? = null

    // The cell identity mappers, one per radio technology, set after construction.
    constructor() : this(null, null, null, null, null, null)

    /**
     * No constructor sets the six mappers, so each starts null until assigned.
     */
    @JvmField var lteMapper: app.cellidentity.CellIdentityMapper? = null
    @JvmField var gsmMapper: app.cellidentity.CellIdentityMapper? = null
    @JvmField var wcdmaMapper: app.cellidentity.CellIdentityMapper? = null
    @JvmField var tdscdmaMapper: app.cellidentity.CellIdentityMapper? = null
    @JvmField var cdmaMapper: app.cellidentity.CellIdentityMapper? = null
    @JvmField var nrMapper: app.cellidentity.CellIdentityMapper? = null

    // Holds the Context; the speed test reads it under this name.
    @JvmField
    val latencyResults: Any? = context

    /**
     * Receives the raw deviceSdk argument, which is null from the empty constructor.
     */
    @JvmField
    val deviceStatus = DeviceStatus(deviceSdk)

    /**
     * The config, store and fetcher here are created per instance and never taken from arguments.
     */
    @JvmField
    val selectionConfig = ServerSelectionConfig()

    @JvmField
    val selectionStore = ServerSelectionStore()

    @JvmField
    val httpFetcher = HttpFetcher()
}
