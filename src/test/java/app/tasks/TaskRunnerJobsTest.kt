/*
 * Checks three pieces of the task runner under Robolectric. A StateReceiver registered through
 * NotificationAudioHelper hands its SystemEvent to the callback on a thread other than the main
 * one. CommandState.run executes a Command on a looper thread of its own and completes only if the
 * command returns. EndpointTester returns an endpoint that answers, or null when none does.
 */
package app.tasks

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import app.location.mapper.NotificationAudioHelper
import app.system.SystemEvent
import commands.Command
import execution.CommandState
import java.net.ServerSocket
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import measurement.EndpointConfig
import meteor.test.and.grade.internet.connection.speed.Application
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import receivers.StateReceiver
import stubs.StandInServer
import tests.EndpointTester

@RunWith(RobolectricTestRunner::class)
class TaskRunnerJobsTest {
    // the app starts Koin for each test
    @After
    fun stopApp() = stopKoin()

    @Test
    fun stateBroadcastIsHandledOffTheMainThread() {
        // The queue holds one entry, and add throws if it is already full, so a second delivery of
        // the event would fail the callback.
        val events = ArrayBlockingQueue<Pair<SystemEvent, Thread>>(1)
        val app = Application.instance
        NotificationAudioHelper.registerReceiver(app, StateReceiver { events.add(it to Thread.currentThread()) },
            IntentFilter(Intent.ACTION_POWER_CONNECTED), Context.RECEIVER_NOT_EXPORTED)
        // setPackage limits the broadcast to this app, which a receiver registered as not exported
        // needs.
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED).setPackage(app.packageName))
        // Running the main looper delivers the broadcast; the handling happens on another thread,
        // so poll waits up to five seconds.
        ShadowLooper.idleMainLooper()
        val (event, thread) = events.poll(5, TimeUnit.SECONDS)!!
        assertEquals(SystemEvent.POWER_CONNECTED, event)
        assertNotEquals(Looper.getMainLooper().thread, thread)
    }

    @Test
    fun commandRunsOnItsOwnLooperThreadAndCompletesOnlyWhenItReturns() {
        var looper: Looper? = null
        val parameters = CommandState()
        // Looper.myLooper is null on a thread without a looper, so a non-null value shows the
        // command ran on a looper thread.
        val state = CommandState.run(Command { looper = Looper.myLooper() }, parameters)
        assertTrue(state.await(5000))
        // The state's result is the same CommandState instance that was passed in.
        assertSame(parameters, state.result)
        assertNotNull(looper)
        assertNotEquals(Looper.getMainLooper(), looper)

        val failed = CommandState.run(Command { throw IllegalStateException("command fails") })
        // A command that throws does not complete, so await returns false after its 300 ms.
        assertFalse(failed.await(300))
    }

    @Test
    fun endpointTesterKeepsTheEndpointThatAnswers() {
        StandInServer().use { server ->
            val closedPort = ServerSocket(0).use { it.localPort }
            val dead = EndpointConfig(1, 1000, "http://127.0.0.1:$closedPort/latency", true, 1000)
            val live = EndpointConfig(1, 1000, "${server.url}/latency", true, 2000)
            // Dead endpoints on both sides of the live one show the tester skips failures and
            // keeps the one that answers.
            assertEquals(live.url, EndpointTester().testEndpoints(listOf(dead, live, dead))!!.url)
            assertNull(EndpointTester().testEndpoints(listOf(dead)))
        }
    }
}
