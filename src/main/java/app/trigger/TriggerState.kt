/*
 * Every state enum implements this, so triggers can read its type.
 */
package app.trigger

// A state a trigger waits for, and the trigger type it stands for.
interface TriggerState {
    val triggerType: TriggerType
}
