/*
 * Holds a TypedAdapter and an integer kind fixed at construction; it declares no methods.
 */
package app.providers

import app.adapter.TypedAdapter

class ProviderFactory(@JvmField val adapter: TypedAdapter, @JvmField val kind: Int)
