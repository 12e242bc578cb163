/*
 * Holds six untyped provider slots, all null until set from outside; readers must cast each one
 * and handle null.
 */
package app.emoji

// The transport-runtime graph's providers, filled by EmojiInitializer.createGraph.
class EmojiGraph {
    @JvmField var baseProvider: Any? = null
    @JvmField var contextFactory: Any? = null
    @JvmField var primaryProvider: Any? = null
    @JvmField var secondaryFactory: Any? = null
    @JvmField var sharedProvider: Any? = null
    @JvmField var rootProvider: Any? = null
}
