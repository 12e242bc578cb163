/*
 * Builds config and results URLs on the store's base URL, or on ConfigurationStore.DEFAULT when no
 * store is given.
 */
package app.endpoint

import app.store.ConfigurationStore

// The SDK server's URLs, under the base URL the configuration store holds.
class Endpoints(@JvmField val store: ConfigurationStore?, @JvmField val kind: Int = 0) {
    @JvmField
    var source: Any? = null

    constructor(kind: Int) : this(null, kind)
    /**
     * Both secondary constructors pass a null store, so their URLs always use the default store.
     */
    constructor(source: Any?, kind: Int) : this(null, kind) { this.source = source }

    fun configUrl(): String = base() + "/config"
    fun resultsUrl(): String = base() + "/results"
    /**
     * trimEnd removes trailing slashes, so a base of x/ gives x/config rather than x//config.
     */
    private fun base(): String = (store ?: ConfigurationStore.DEFAULT).baseUrl().trimEnd('/')
}
