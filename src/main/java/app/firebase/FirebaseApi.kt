/*
 * getConfig returns the backing map itself under a read-only type, not a copy.
 */
package app.firebase

// Stand-in for Firebase Remote Config: the values the app set locally, no fetch from Google.
class FirebaseApi {
    private val config = HashMap<String, String>()

    fun getConfig(): Map<String, String> = config
}
