/*
 * Binds the options once, so callers can store an entity by file name alone through
 * PersistingScopeObserver.
 */
package io.sentry.cache

import io.sentry.SentryOptions

// Sentry's scope cache writer: store writes an entity as a JSON file of the scope cache.
class ScopeCacheWriter(@JvmField val options: SentryOptions) {
    fun store(entity: Any, fileName: String) = PersistingScopeObserver.store(options, entity, fileName)
}
