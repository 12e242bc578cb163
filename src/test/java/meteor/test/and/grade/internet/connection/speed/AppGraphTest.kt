package meteor.test.and.grade.internet.connection.speed

import android.content.Intent
import app.network.state.NetworkRequestProvider
import app.network.state.NetworkRequestProvider.NetworkRequestMode
import app.network.state.NetworkStateMonitor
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
import sdk.SdkComponent
import sdk.SdkHolder

@RunWith(RobolectricTestRunner::class)
class AppGraphTest {
    // the manifest's Application starts Koin for each test
    @After
    fun stopApp() = stopKoin()

    @OptIn(KoinInternalApi::class)
    @Test
    fun everyDefinitionOfTheStartedGraphResolvesAndStaticAccessAnswers() {
        val koin = GlobalContext.get()
        val definitions = koin.instanceRegistry.instances.values.map { it.beanDefinition }.distinct()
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
    fun packageReplacedStartsTheSdkComponentAgain() {
        val app = Application.instance
        // registered by the manifest and, off the main thread, by TaskRunner kind 6
        val deadline = System.currentTimeMillis() + 5000
        while (shadowOf(app).registeredReceivers.none { it.broadcastReceiver is AppUpgradedReceiver } && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertTrue(shadowOf(app).registeredReceivers.any { it.broadcastReceiver is AppUpgradedReceiver && it.intentFilter.hasAction(Intent.ACTION_MY_PACKAGE_REPLACED) })
        // as in an updated app whose SDK component has not started yet
        SdkComponent::class.java.getDeclaredField("context").apply { isAccessible = true }.set(SdkHolder.sdkComponent, null)

        app.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.packageName))
        ShadowLooper.idleMainLooper()
        assertSame(app, SdkHolder.sdkComponent.processEnvironment().context)
    }
}
