/*
 * A name and URL pair with data-class equality, so two entries with the same name and URL are
 * equal. hostUrl returns url unchanged.
 */
package app.speedconfig

data class EndpointEntry(val name: String, val url: String) {
    val hostUrl: String get() = url
}
