/*
 * Wraps a Play services TaskCompletionSource whose task others complete or await.
 */
package async

import com.google.android.gms.tasks.TaskCompletionSource

class CompletionSource {
    @JvmField
    val task = TaskCompletionSource<Any?>()
}
