/*
 * Neither decoder ever yields data, whatever the input: decode always returns a Decoded whose two
 * fields are both null.
 */
package secrets

// Decodes nothing: the SDK's key and secret stay hidden, so every caller takes its no-secret path.
class SecretDecoder {
    class Secrets(@JvmField val dsn: String?)

    /**
     * Both fields are nullable, so callers must check each one.
     */
    class Decoded(@JvmField val secrets: Secrets?, @JvmField val encryptedSecrets: String?)

    fun decode(encoded: String): Decoded = Decoded(null, null)
}

// The decoder of the SDK's background start (Dispatcher kind 10): it answers text, and decodes nothing either.
class TextDecoder {
    fun decode(encoded: String): String = ""
}
