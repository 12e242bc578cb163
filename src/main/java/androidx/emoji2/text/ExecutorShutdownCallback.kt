/*
 * Wraps a metadata loader callback so the loading thread pool shuts down once loading ends,
 * whether it succeeded or failed.
 */
package androidx.emoji2.text

import java.util.concurrent.ThreadPoolExecutor

// Hands the load's outcome to result, then shuts the loading executor down.
class ExecutorShutdownCallback(private val result: EmojiCompat.MetadataRepoLoaderCallback?, private val executor: ThreadPoolExecutor) : EmojiCompat.MetadataRepoLoaderCallback() {
    override fun onLoaded(metadataRepo: MetadataRepo) {
        // The finally block shuts the executor even if the wrapped callback throws or is null.
        try {
            result?.onLoaded(metadataRepo)
        } finally {
            executor.shutdown()
        }
    }

    override fun onFailed(throwable: Throwable?) {
        try {
            result?.onFailed(throwable)
        } finally {
            executor.shutdown()
        }
    }
}
