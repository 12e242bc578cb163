/*
 * Bundles a TaskCompletionSource for a void task with a CallbackRelay.
 */
package location

import com.google.android.gms.tasks.TaskCompletionSource

class CompletionCallback(@JvmField val source: TaskCompletionSource<Void?>, @JvmField val relay: CallbackRelay)
