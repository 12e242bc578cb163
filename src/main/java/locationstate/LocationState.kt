/*
 * Holds one enabled flag; data class equality lets callers compare two states.
 */
package locationstate

data class LocationState(val enabled: Boolean)
