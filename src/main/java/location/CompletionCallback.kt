package location

import tasks.CompletionSource

class CompletionCallback(@JvmField val source: CompletionSource, @JvmField val relay: CallbackRelay)
