/*
 * Turns audio mode changes into three paired trigger states: any call, telephony call and VoIP
 * call. Each is reported through change under slots 0, 1 and 2, and the first report happens on
 * registration.
 */
package app.datasource

import android.media.AudioManager
import android.os.Build
import app.locator.DeviceSdk
import app.monitor.TriggerMonitor
import app.trigger.TriggerType
import app.triggerbase.TriggerDataSource
import java.util.concurrent.Executor

// On a call or not, by AudioManager's mode: IN_CALL is a telephony call, IN_COMMUNICATION a VoIP call. The mode's
// changes come from its listener (API 31+).
class AudioStateDataSource(@JvmField val audioManager: AudioManager, @JvmField val deviceSdk: DeviceSdk, @JvmField val executor: Executor) :
    TriggerDataSource() {
    /**
     * Created on first use, which feed only reaches after its API 31 check.
     */
    private val listener by lazy { AudioManager.OnModeChangedListener { modeChanged(it) } }

    override fun feed(monitor: TriggerMonitor, on: Boolean) {
        // Below Android 12, registration and removal are both skipped, so no states are ever
        // reported.
        if (deviceSdk.sdkInt < Build.VERSION_CODES.S) return
        // Turning off only unregisters the listener, without reporting any state.
        if (!on) return audioManager.removeOnModeChangedListener(listener)
        modeChanged(audioManager.mode) // the mode its changes are told against
        audioManager.addOnModeChangedListener(executor, listener)
    }

    private fun modeChanged(mode: Int) {
        val telephony = mode == AudioManager.MODE_IN_CALL
        val voip = mode == AudioManager.MODE_IN_COMMUNICATION
        // MODE_IN_CALL, for example, gives on a call, on a telephony call and not on a VoIP call.
        change(0, if (telephony || voip) TriggerType.AUDIO_ON_CALL else TriggerType.AUDIO_NOT_ON_CALL)
        change(1, if (telephony) TriggerType.AUDIO_ON_TELEPHONY_CALL else TriggerType.AUDIO_NOT_ON_TELEPHONY_CALL)
        change(2, if (voip) TriggerType.AUDIO_ON_VOIP_CALL else TriggerType.AUDIO_NOT_ON_VOIP_CALL)
    }
}
