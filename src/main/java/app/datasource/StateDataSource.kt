/*
 * Turns one device state, chosen by kind, into paired trigger types. Broadcast kinds hand matching
 * events to the base. The app-bucket kind reads the standby bucket on every event, and the carrier
 * kind compares the SIM carrier id with the last one seen. With a telephony provider, feed instead
 * registers service-state and call-state callbacks that report through change.
 */
package app.datasource

import android.app.usage.UsageStatsManager
import android.content.Context
import android.telephony.ServiceState
import android.telephony.TelephonyManager
import app.locator.AppBucketReader
import app.locator.ConnectivityMonitor
import app.monitor.TriggerMonitor
import app.system.SystemEvent
import app.telephony.TelephonyStateProvider
import app.trigger.TriggerType
import app.triggerbase.TriggerDataSource

// A device state; kind picks which. Power, battery, screen, Wi-Fi on/off and the carrier's identity come from the SDK's
// StateReceiver, and the app's standby bucket is read on each event it gives; the phone (radio generation, 5G) and cell
// (call, service) states come from the telephony callbacks of the subscription that the provider serves.
class StateDataSource(@JvmField val kind: Int) : TriggerDataSource(EVENTS[kind].orEmpty()) {
    /**
     * Holds the kind's collaborator, set by the constructor used: a bucket reader, a telephony
     * provider, a connectivity monitor or a Context.
     */
    @JvmField
    var source: Any? = null
    /**
     * Holds the last carrier id seen. It is null before the first event, so a first id of 1 fires
     * CARRIER_CHANGED.
     */
    private var carrierId: Int? = null

    constructor(appBucketReader: AppBucketReader) : this(APP_BUCKET) { source = appBucketReader }
    /**
     * The default kind is CELL; with PHONE, the same callbacks drive the radio generation flags
     * instead.
     */
    constructor(provider: TelephonyStateProvider, kind: Int = CELL) : this(kind) { source = provider }
    /**
     * This constructor always gives kind WIFI, with the monitor as source.
     */
    constructor(networkStateRepository: Any?, monitor: ConnectivityMonitor) : this(WIFI) { source = monitor }
    constructor(context: Context, kind: Int) : this(kind) { source = context }

    override fun onEvent(event: SystemEvent) {
        if (typeFor(event) == null) return
        // APP_BUCKET's event set is every SystemEvent, so each event rereads the bucket; a bucket
        // missing from BUCKETS gives a null type.
        if (kind == APP_BUCKET) return change(kind, BUCKETS[(source as AppBucketReader).bucket()])
        // Every kind other than APP_BUCKET and CARRIER goes to the base handling.
        if (kind != CARRIER) return super.onEvent(event)
        val id = ((source as Context).getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.simCarrierId
        // Equal ids, null against null included, fire unchanged; the id is stored afterwards so
        // the next event compares against this one.
        fire(if (id == carrierId) TriggerType.CARRIER_UNCHANGED else TriggerType.CARRIER_CHANGED)
        carrierId = id
    }

    override fun feed(monitor: TriggerMonitor, on: Boolean) {
        // Only a provider-backed source registers telephony callbacks; all others use the base
        // feed.
        val provider = source as? TelephonyStateProvider ?: return super.feed(monitor, on)
        // Turning off passes null and an empty call-state lambda to listen rather than calling a
        // separate unregister.
        if (on) provider.listen({ serviceStateChanged(provider, it) }, ::callStateChanged) else provider.listen(null) {}
    }

    private fun serviceStateChanged(provider: TelephonyStateProvider, state: ServiceState) {
        // CELL reports only in or out of service; other kinds recompute all seven phone flags.
        if (kind == CELL) {
            return change(kind, if (state.state == ServiceState.STATE_IN_SERVICE) TriggerType.IN_SERVICE else TriggerType.OUT_OF_SERVICE)
        }
        // The service-state reader gives the NR state (2 not restricted, 3 connected) and the NR frequency range (4 mmWave).
        val reader = provider.components.serviceStateUpdater?.reader
        val nrState = reader?.taskRepository
        // A network type missing from GENERATIONS, such as 0, gives null, so every generation
        // check is false.
        val generation = GENERATIONS[provider.dataNetworkType()]
        // The order must match PHONE_STATES: 2G, 3G, 4G, 5G connected (generation 5 or NR
        // connected), 5G available, mmWave, then standalone.
        val held = listOf(generation == 2, generation == 3, generation == 4, generation == 5 || nrState == 3, nrState == 2,
            reader?.configRepository?.toString() == "4", generation == 5)
        // Each flag picks its pair's start or end type, so 5G available, when not held, passes
        // null.
        held.forEachIndexed { i, on -> change(PHONE_STATES[i], if (on) PHONE_STATES[i].first else PHONE_STATES[i].second) }
    }

    // CALL_STATE_IDLE, RINGING and OFFHOOK (0, 1, 2) in the order of the cell types.
    private fun callStateChanged(state: Int) {
        // States outside 0 to 2 give null, since getOrNull never throws on a bad index.
        val type = listOf(TriggerType.CALL_IDLE, TriggerType.CALL_RINGING, TriggerType.CALL_OFFHOOK).getOrNull(state)
        // Every call state goes under the CALL_IDLE key, so each new state replaces the last one;
        // non-CELL kinds ignore calls.
        if (kind == CELL) change(TriggerType.CALL_IDLE, type)
    }

    companion object {
        /**
         * The kind codes index EVENTS; PHONE and CELL have no entry there, so they get an empty
         * set.
         */
        const val POWER = 0
        const val BATTERY = 1
        const val SCREEN = 2
        const val PHONE = 3
        const val CARRIER = 4
        const val APP_BUCKET = 5
        const val CELL = 6
        const val WIFI = 7

        /**
         * APP_BUCKET listens to every SystemEvent value.
         */
        private val EVENTS = mapOf(
            POWER to setOf(TriggerType.POWER_CONNECTED, TriggerType.POWER_DISCONNECTED),
            BATTERY to setOf(TriggerType.BATTERY_LOW, TriggerType.BATTERY_OK),
            SCREEN to setOf(TriggerType.SCREEN_ON, TriggerType.SCREEN_OFF),
            WIFI to setOf(TriggerType.WIFI_ON, TriggerType.WIFI_OFF),
            CARRIER to setOf(TriggerType.CARRIER_CHANGED),
            APP_BUCKET to SystemEvent.values().toSet()
        )

        /**
         * Maps standby bucket constants to triggers; any other bucket value has no entry.
         */
        private val BUCKETS = mapOf(
            UsageStatsManager.STANDBY_BUCKET_ACTIVE to TriggerType.APP_BUCKET_ACTIVE,
            UsageStatsManager.STANDBY_BUCKET_WORKING_SET to TriggerType.APP_BUCKET_WORKING_SET,
            UsageStatsManager.STANDBY_BUCKET_FREQUENT to TriggerType.APP_BUCKET_FREQUENT,
            UsageStatsManager.STANDBY_BUCKET_RARE to TriggerType.APP_BUCKET_RARE,
            UsageStatsManager.STANDBY_BUCKET_RESTRICTED to TriggerType.APP_BUCKET_RESTRICTED
        )

        // The radio generation of each TelephonyManager network type.
        private val GENERATIONS = mapOf(1 to 2, 2 to 2, 4 to 2, 7 to 2, 11 to 2, 16 to 2, 3 to 3, 5 to 3, 6 to 3, 8 to 3, 9 to 3,
            10 to 3, 12 to 3, 14 to 3, 15 to 3, 17 to 3, 13 to 4, 18 to 4, 19 to 4, 20 to 5)

        // Each phone state as it begins and ends; 5G availability has no ending of its own.
        private val PHONE_STATES = listOf(
            TriggerType.TWO_G_CONNECTED to TriggerType.TWO_G_DISCONNECTED,
            TriggerType.THREE_G_CONNECTED to TriggerType.THREE_G_DISCONNECTED,
            TriggerType.FOUR_G_CONNECTED to TriggerType.FOUR_G_DISCONNECTED,
            TriggerType.FIVE_G_CONNECTED to TriggerType.FIVE_G_DISCONNECTED,
            TriggerType.FIVE_G_AVAILABLE to null,
            TriggerType.FIVE_G_MMWAVE_ENABLED to TriggerType.FIVE_G_MMWAVE_DISABLED,
            TriggerType.FIVE_G_STANDALONE_CONNECTED to TriggerType.FIVE_G_STANDALONE_DISCONNECTED
        )
    }
}
