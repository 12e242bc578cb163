/*
 * The listeners here take it as a parameter but never read bytesLoaded.
 */
package playback

// A finished or running load, as the player libraries report it.
interface LoadInfo {
    val bytesLoaded: Long
}
