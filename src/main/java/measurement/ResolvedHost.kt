/*
 * A host name paired with its IP address and a flag for whether the DNS lookup is skipped.
 */
package measurement

data class ResolvedHost(val host: String, val ipAddress: String, val shouldSkipDnsLookup: Boolean)
