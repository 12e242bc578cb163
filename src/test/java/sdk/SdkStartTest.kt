/*
 * Starts the SDK once for the class from a fresh state and checks what start leaves behind. That
 * is the version string in the SDK's preferences, no stored secret, and a CrashHandler installed
 * over the handler that @BeforeClass set. Calling initialize again must neither replace that
 * handler nor rewrite the version.
 */
package sdk

import support.newSdkProcess
import android.content.Context
import crashhandling.CrashHandler
import meteor.test.and.grade.internet.connection.speed.Application
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SdkStartTest {
    companion object {
        private val uncaught = mutableListOf<Throwable>()

        // Runs before this class's Application starts: the SDK's statics begin as in a new process.
        @BeforeClass @JvmStatic
        fun newProcess() {
            newSdkProcess()
            // Installed before the Application starts, so the SDK's handler finds it as the one it
            // replaces.
            Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught.add(e) }
        }

        @AfterClass @JvmStatic
        fun stopApp() = stopKoin()
    }

    @Test
    fun startWritesTheSdkVersionAndInstallsTheCrashHandlerOnce() {
        val app = Application.instance
        val prefs = app.getSharedPreferences(SdkComponent.PREFERENCES, Context.MODE_PRIVATE)
        assertEquals("91.2.0", prefs.getString("sdk_version", null))
        // the decoder gives no secret, so none is stored
        assertNull(prefs.getString("sdk_secret", null))
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        assertTrue(handler is CrashHandler)
        val crash = IllegalStateException("boom")
        // The handler passes the crash on to the recording handler it replaced.
        handler!!.uncaughtException(Thread.currentThread(), crash)
        assertEquals(listOf(crash), uncaught)

        // The preferences are cleared first, so a rewritten version would show up in the last
        // assertion.
        prefs.edit().clear().commit()
        SdkInitializer.initialize(app, "again")
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler())
        assertNull(prefs.getString("sdk_version", null))
    }
}
