/*
 * Maps the screen on and off states to their trigger types.
 */
package app.trigger

enum class ScreenState(override val triggerType: TriggerType) : TriggerState {
    SCREEN_ON(TriggerType.SCREEN_ON), SCREEN_OFF(TriggerType.SCREEN_OFF)
}
