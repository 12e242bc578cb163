/*
 * Callbacks for a transfer's progress, end and errors; the error callback returns the LoadAction
 * that decides whether to retry.
 */
package upstream

import java.io.IOException

interface LoadCallback {
    fun onTransferProgress(source: Loadable, dataSpec: Long, bytesTransferred: Long, isNetwork: Boolean)

    fun onTransferEnd(source: Loadable, bytesRead: Long, elapsedMs: Long)

    fun onTransferError(dataSpec: Loadable, bytesRead: Long, elapsedMs: Long, cause: IOException?, errorCount: Int): LoadAction
}
