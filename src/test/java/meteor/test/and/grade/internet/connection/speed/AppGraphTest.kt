/*
 * Checks the Koin graph that the Application starts: every registered definition resolves, and the
 * two network consumers get mappers with different request modes. It also checks that the
 * Application's static accessors return the graph's instances. A second test starts the SDK
 * against a server serving sdk-config.json, cancels every running task timer, then sends the
 * package-replaced broadcast and expects a live timer again for each stored task.
 */
package meteor.test.and.grade.internet.connection.speed

import android.content.Intent
import app.network.state.NetworkRequestProvider
import app.network.state.NetworkRequestProvider.NetworkRequestMode
import app.network.state.NetworkStateMonitor
import app.locator.ServiceLocatorImpl
import appservice.AppService
import config.AppConfig
import meteor.test.and.grade.internet.connection.speed.receiver.AppUpgradedReceiver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import shortpipeline.ShortPipeline
import stubs.StandInServer
import support.startSdkWithConsent
import support.waitFor
import java.util.concurrent.Future

@RunWith(RobolectricTestRunner::class)
class AppGraphTest {
    // the manifest's Application starts Koin for each test
    @After
    fun stopApp() = stopKoin()

    @OptIn(KoinInternalApi::class)
    @Test
    fun everyDefinitionOfTheStartedGraphResolvesAndStaticAccessAnswers() {
        val koin = GlobalContext.get()
        // A definition bound to several types sits under several registry keys, so distinct()
        // makes sure each is resolved only once.
        val definitions = koin.instanceRegistry.instances.values.map { it.beanDefinition }.distinct()
        // Failures are collected as text rather than thrown, so one assertion lists every
        // definition that cannot be built.
        val failures = definitions.mapNotNull { d ->
            runCatching { koin.get<Any>(d.primaryType, d.qualifier, null) }.exceptionOrNull()?.let { "${d.primaryType.simpleName} ${d.qualifier}: $it" }
        }
        assertEquals(emptyList<String>(), failures)
        // each consumer gets the mapper of its own request mode
        assertEquals(NetworkRequestMode.SELECTED_NETWORK, koin.get<NetworkStateMonitor>().networkTypeMapper.networkRequestMode)
        assertEquals(NetworkRequestMode.REQUEST, koin.get<NetworkRequestProvider>().networkTypeMapper.networkRequestMode)

        val app = Application.instance
        assertSame(RuntimeEnvironment.getApplication(), app)
        assertSame(koin.get<AppConfig>(), Application.secondKoinService)
        assertSame(koin.get<AppService>(), Application.firstKoinService)
    }

    @Test
    fun packageReplacedReschedulesTheStoredTasks() {
        val app = Application.instance
        // registered once, off the main thread, by TaskRunner kind 6; the manifest registers none
        val registered = { shadowOf(app).registeredReceivers.filter { it.broadcastReceiver is AppUpgradedReceiver } }
        waitFor { registered().isNotEmpty() }
        assertEquals(1, registered().count { it.intentFilter.hasAction(Intent.ACTION_MY_PACKAGE_REPLACED) })
        val replaced = Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.packageName)
        // No manifest receiver matches this intent, so only the registered AppUpgradedReceiver can
        // handle the broadcast sent below.
        assertEquals(0, app.packageManager.queryBroadcastReceivers(replaced, 0).size)
        val server = StandInServer(javaClass.getResource("/sdk-config.json")!!.readText())
        // The property is set before startSdkWithConsent, so the SDK fetches its configuration
        // from this server.
        System.setProperty("sdk.server.url", server.url)
        startSdkWithConsent(app)
        val locator = ServiceLocatorImpl.instance
        val stored = locator.taskStore().all().map { it.id }.toSet()
        // If the store were empty, the final comparison would pass trivially.
        assertTrue(stored.isNotEmpty())
        // as in the updated app's new process, whose task timers are gone
        val timers = (locator.taskScheduler().shortPipeline as ShortPipeline).runningTasks
        // Under the map's monitor, each future is cancelled without interrupting and the map is
        // emptied, leaving no timer for any stored task.
        synchronized(timers) { timers.values.forEach { (it as Future<*>).cancel(false) }; timers.clear() }

        app.sendBroadcast(replaced)
        ShadowLooper.idleMainLooper()
        // Only futures still pending count, and their keys must equal the stored task ids exactly.
        assertEquals(stored, synchronized(timers) { timers.filterValues { !(it as Future<*>).isDone }.keys })
        server.close()
    }
}
