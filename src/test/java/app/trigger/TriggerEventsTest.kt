/*
 * Each test writes a list of event-based tasks into the configuration resource and serves it from
 * a local StandInServer. The server URL goes into a system property, and the SDK is then started
 * through SdkInitializer and ServiceLocatorImpl. startWith waits until every trigger's data source
 * has a callback, so events sent afterwards cannot be missed. A task counts as started once the
 * job results store holds a pending result under its name. The tests drive system state through
 * Robolectric shadows and broadcasts, wait for the expected tasks, and check that the others
 * stayed idle.
 */
package app.trigger

import android.Manifest
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.telephony.ServiceState
import android.telephony.TelephonyManager
import app.locator.ServiceLocator
import app.locator.ServiceLocatorImpl
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import receivers.StateReceiver
import sdk.SdkInitializer
import stubs.StandInServer
import support.newSdkProcess
import support.waitFor
import support.waitUntil

// Each system event, sent through Robolectric's shadows to a started SDK, starts the event-based task of the fetched
// configuration that it triggers.
@RunWith(RobolectricTestRunner::class)
class TriggerEventsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The template is read once per test instance; startWith replaces only its task list.
     */
    private val configText = javaClass.getResource("/sdk-config.json")!!.readText()
    private lateinit var server: StandInServer
    private lateinit var locator: ServiceLocator

    // Starts the SDK, which fetches a configuration of these tasks and registers their triggers.
    private fun startWith(vararg tasks: JSONObject) {
        val config = JSONObject(configText)
        config.getJSONObject("content").getJSONObject("config").put("tasks", JSONArray(tasks.toList()))
        server = StandInServer(config.toString())
        // The property is set before the SDK starts, so the configuration is fetched from this
        // server.
        System.setProperty("sdk.server.url", server.url)
        newSdkProcess()
        SdkInitializer.initialize(app)
        locator = ServiceLocatorImpl.init(app)
        locator.taskManager().start()
        // Each task's trigger is its first execution trigger; TriggerType.valueOf throws on an
        // unknown name.
        val triggers = tasks.map { TriggerType.valueOf(it.getJSONArray("execution_triggers").getString(0)) }
        val registered = locator.jobFactory().triggerRegistry().triggers
        waitFor { triggers.all { synchronized(registered) { registered[it] }?.dataSource?.callback() != null } } // monitored, then called back
    }

    // An event-based task that the trigger starts, named after it unless named otherwise.
    private fun task(trigger: String, name: String = trigger, ssidRegex: String? = null, job: String = "NETWORK_TYPE") = JSONObject()
        .put("name", name).put("jobs", JSONArray(listOf(job))).put("schedule", JSONObject().put("schedule_type", "EVENT_BASED"))
        .put("execution_triggers", JSONArray(listOf(trigger))).put("interruption_triggers", JSONArray()).put("wifi_ssid_regex", ssidRegex)

    /**
     * A task has started when the results store has a pending entry under its name.
     */
    private fun started(name: String) = locator.jobResultsStore().pending(listOf(name)).isNotEmpty()

    @After
    fun stop() {
        // Every test calls startWith first, which is what initialises server before it is closed
        // here.
        server.close()
        stopKoin()
    }

    @Test
    fun broadcastsReachTheirSourcesThroughTheStateReceiverUntilTheirTriggersGo() {
        // These trigger names double as task names.
        val plain = listOf("POWER_CONNECTED", "DEVICE_BOOT", "LOCATION_ENABLED_MANDATORY", "CARRIER_CHANGED", "CARRIER_UNCHANGED")
        // The two SSID tasks differ only in regex: home.* matches the home-5g network set below,
        // office does not.
        startWith(*plain.map { task(it) }.toTypedArray(),
            task("WIFI_CONNECTED_TO_SSID", "home", "home.*"), task("WIFI_CONNECTED_TO_SSID", "office", "office"))
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED)) // reaches only the receiver in the manifest
        // Location is enabled on the shadow before the providers-changed broadcast, so that event
        // sees it enabled.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        app.sendBroadcast(Intent(LocationManager.PROVIDERS_CHANGED_ACTION))
        // The carrier id is set once, before the two broadcasts below, so both see the same id.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCarrierId(7)
        repeat(2) { app.sendBroadcast(Intent(TelephonyManager.ACTION_SUBSCRIPTION_CARRIER_IDENTITY_CHANGED)) } // new, then the same
        // The SSID and a connected wifi network are set before the connectivity broadcast that the
        // SSID tasks react to.
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(ShadowWifiInfo.newInstance().apply { shadowOf(this).setSSID("home-5g") })
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        @Suppress("DEPRECATION")
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitUntil { (plain + "home").all(::started) }
        assertFalse(started("office"))

        // A configuration without these triggers unregisters them, and the receiver goes with the last one.
        val none = JSONObject(configText.replace("h1", "h2"))
        // The new configuration has no tasks and no task_config.
        none.getJSONObject("content").getJSONObject("config").put("tasks", JSONArray()).remove("task_config")
        // readJson applies the configuration directly, without fetching it.
        locator.configLoader().readJson(none.toString())
        assertFalse(shadowOf(app).registeredReceivers.any { it.broadcastReceiver is StateReceiver && it.intentFilter.hasAction(Intent.ACTION_POWER_CONNECTED) })
    }

    @Test
    fun telephonyCallbacksStartTheCallServiceAndRadioTasksAndTheCoreResultCarriesTheServiceState() {
        // The permission is granted before startWith, so it already holds when the telephony
        // triggers are registered.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        startWith(task("CALL_OFFHOOK"), task("IN_SERVICE", job = "CORE"), task("FOUR_G_CONNECTED"))
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        // No broadcast is sent here: setting the network type, service state and call state on the
        // shadow is what reaches the telephony callbacks.
        telephony.setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE)
        telephony.setServiceState(ServiceState().apply { state = ServiceState.STATE_IN_SERVICE; setOperatorName("Op", "Op", "00101") })
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK)
        waitUntil { listOf("CALL_OFFHOOK", "IN_SERVICE", "FOUR_G_CONNECTED").all(::started) }
        // The CORE job's pending result holds the service state set above: operator numeric 00101
        // and state in-service.
        val core = locator.jobResultsStore().pending(listOf("IN_SERVICE")).first().getJSONObject("result")
        assertEquals("00101", core.getString("SS_OPERATOR_NUM"))
        assertEquals(ServiceState.STATE_IN_SERVICE, core.getInt("SS_STATE"))
    }

    @Test
    fun anAudioModeChangeStartsTheCallTask() {
        startWith(task("AUDIO_ON_VOIP_CALL"), task("AUDIO_NOT_ON_TELEPHONY_CALL"))
        // Setting the audio mode is the only input; no broadcast follows.
        app.getSystemService(AudioManager::class.java)!!.mode = AudioManager.MODE_IN_COMMUNICATION
        waitUntil { started("AUDIO_ON_VOIP_CALL") }
        assertFalse(started("AUDIO_NOT_ON_TELEPHONY_CALL")) // still not on a telephony call: no change
    }

    @Test
    fun locationUpdatesStartTheImprovedAndExpiredTasks() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        startWith(task("LOCATION_EXPIRED"), task("LOCATION_HAS_IMPROVED"), task("SCREEN_ON", job = "LOCATION"))
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON)) // its location job asks for a fix while there is none
        waitUntil { started("LOCATION_EXPIRED") }
        // A GPS fix with 5 m accuracy arrives after the expiry, which the improved-location
        // trigger reports.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { accuracy = 5f })
        waitUntil { started("LOCATION_HAS_IMPROVED") }
    }

    @Test
    fun theProcessStartAndAStandbyBucketChangeStartTheirTasks() {
        startWith(task("APP_PROCESS_STARTED"), task("APP_BUCKET_RARE"))
        // The process-start task needs nothing beyond the SDK start itself.
        waitUntil { started("APP_PROCESS_STARTED") }
        shadowOf(app.getSystemService(UsageStatsManager::class.java)).setCurrentAppStandbyBucket(UsageStatsManager.STANDBY_BUCKET_RARE)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF)) // the bucket is read on each state event
        waitUntil { started("APP_BUCKET_RARE") }
    }
}
