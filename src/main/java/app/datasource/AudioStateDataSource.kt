package app.datasource

import android.media.AudioManager
import app.locator.DeviceSdk
import app.triggerbase.TriggerDataSource
import java.util.concurrent.Executor

class AudioStateDataSource(@JvmField val audioManager: AudioManager, @JvmField val deviceSdk: DeviceSdk, @JvmField val executor: Executor) :
    TriggerDataSource()
