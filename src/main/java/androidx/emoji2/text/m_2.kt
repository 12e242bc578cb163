package androidx.emoji2.text

import app.callbacks.RequestResult
import java.util.concurrent.Executor

// A config's font-request metadata loader: d is its lock, f the executor that loading runs on.
class m_2(private val config: EmojiCompat.Config) : g_2 {
    @JvmField
    val d = Any()

    @JvmField
    var f: Executor? = null

    override fun a(result: RequestResult?) {
        synchronized(d) { f }?.let { (config as? FontRequestEmojiCompatConfig)?.setLoadingExecutor(it) }
        config.mMetadataLoader.load(result!!)
    }
}
