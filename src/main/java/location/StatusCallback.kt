package location

import android.os.Binder
import tasks.CompletionSource

class StatusCallback(@JvmField val status: Any?, @JvmField val source: CompletionSource) : Binder()
