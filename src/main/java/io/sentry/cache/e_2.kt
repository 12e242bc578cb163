package io.sentry.cache

import io.sentry.SentryOptions

// Sentry's scope cache writer: e stores an entity as a JSON file of the scope cache.
class e_2(@JvmField val options: SentryOptions) {
    fun e(entity: Any, fileName: String) = PersistingScopeObserver.store(options, entity, fileName)
}
