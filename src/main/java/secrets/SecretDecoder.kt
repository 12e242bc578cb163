package secrets

// Decodes nothing: the SDK's key and secret stay hidden, so every caller takes its no-secret path.
class SecretDecoder {
    class Secrets(@JvmField val dsn: String?)

    class Decoded(@JvmField val secrets: Secrets?, @JvmField val encryptedSecrets: String?)

    fun decode(encoded: String): Decoded = Decoded(null, null)
}
