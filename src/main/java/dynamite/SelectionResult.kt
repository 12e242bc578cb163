/*
 * Three mutable int fields for a policy to fill in; all of them start at 0.
 */
package dynamite

// Play services Dynamite module selection: the local and remote versions and which one to load.
class SelectionResult {
    @JvmField var localVersion = 0
    @JvmField var remoteVersion = 0
    @JvmField var selection = 0
}
