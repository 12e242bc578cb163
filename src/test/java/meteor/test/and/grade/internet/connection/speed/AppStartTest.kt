/*
 * One server, built from the test resources' sdk-config.json, serves the whole class. @BeforeClass
 * points both the SDK and the app API URL properties at it before any test's Application is
 * created, and @AfterClass closes it. The test walks the activity's view tree with texts to print
 * what each screen shows, and draws the decor view into a bitmap.
 */
package meteor.test.and.grade.internet.connection.speed

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import android.graphics.Bitmap
import android.graphics.Canvas
import app.speedtest.task.TestStatus
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.koin.core.context.stopKoin
import stubs.StandInServer
import support.awaitSpeedTest
import support.startSdkWithConsent
import java.util.concurrent.TimeUnit

/**
 * The app's start (README "Start"): the manifest's Application, then the launcher activity,
 * created and resumed; runs a speed test from its start control, prints the home screen before and
 * after it and the results screen, and writes target/screen.png of the finished test.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    companion object {
        private lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun startStandIns() {
            server = StandInServer(File("src/test/resources/sdk-config.json").readText())
            System.setProperty("sdk.server.url", server.url)
            System.setProperty("app.api.url", server.url)
        }

        @AfterClass @JvmStatic
        fun stopStandIns() = server.close()
    }

    @After
    fun stopApp() = stopKoin()

    @Test
    fun appStartsAndShowsTheLauncherScreen() {
        val app = Application.instance
        assertNotNull(app)
        // behind the SDK's gate: the user's consent and a key stored, the SDK fetches its configuration from the stand-in
        startSdkWithConsent(app)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Idling runs whatever the lifecycle calls posted to the main looper, before any text is
        // read.
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        println("Home screen: " + texts(root).joinToString(" | "))
        activity.requireViewById<View>(R.id.start_button).performClick()
        awaitSpeedTest(activity)
        println("Home screen after the test: " + texts(root).joinToString(" | "))
        // createBitmap rejects a zero width or height, so a root that has not been laid out still
        // gets a 1 by 1 bitmap.
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        // Quality 100 is ignored for PNG, which is lossless.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Advances the main looper by four seconds, so delayed posts run before the results screen
        // is read.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        println("Results screen: " + texts(root).joinToString(" | "))
        assertSame(app, activity.application)
        assertEquals(TestStatus.FINISHED, activity.testStatus)
    }

    /**
     * Walks depth first and skips any view that is not VISIBLE, along with its children. A
     * TextView gives its text unless the text is blank, and other leaf views give nothing.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
