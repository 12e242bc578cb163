/*
 * Maps the location improved and expired states to their trigger types.
 */
package app.trigger

enum class LocationState(override val triggerType: TriggerType) : TriggerState {
    LOCATION_HAS_IMPROVED(TriggerType.LOCATION_HAS_IMPROVED), LOCATION_EXPIRED(TriggerType.LOCATION_EXPIRED)
}
