/*
 * Before delegating to the config's own metadata loader, hands the stored executor, read under
 * lock, to a font-request config.
 */
package androidx.emoji2.text

import java.util.concurrent.Executor

// A config's font-request metadata loader: lock guards executor, the executor that loading runs on.
class FontRequestMetadataLoader(private val config: EmojiCompat.Config) : EmojiCompat.MetadataRepoLoader {
    @JvmField
    val lock = Any()

    @JvmField
    var executor: Executor? = null

    override fun load(result: EmojiCompat.MetadataRepoLoaderCallback) {
        // A null executor or any other config type skips this hand-off.
        synchronized(lock) { executor }?.let { (config as? FontRequestEmojiCompatConfig)?.setLoadingExecutor(it) }
        config.mMetadataLoader.load(result)
    }
}
