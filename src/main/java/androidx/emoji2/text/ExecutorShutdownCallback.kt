package androidx.emoji2.text

import app.callbacks.RequestResult
import java.util.concurrent.ThreadPoolExecutor

// Hands the load's outcome to result, then shuts the loading executor down.
class ExecutorShutdownCallback(private val result: RequestResult?, private val executor: ThreadPoolExecutor) : RequestResult() {
    override fun onLoaded(metadataRepo: MetadataRepo) {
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
