/*
 * Untyped mutable slots, all null until assigned; each reader must cast a value to the type it
 * expects.
 */
package app.wiring

class Dependencies {
    @JvmField var contextFactory: Any? = null
    @JvmField var primaryProvider: Any? = null
    @JvmField var sharedProvider: Any? = null
    @JvmField var client: Any? = null
    @JvmField var baseProvider: Any? = null
    @JvmField var secondSharedProvider: Any? = null
    @JvmField var thirdSharedProvider: Any? = null
}
