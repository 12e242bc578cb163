/*
 * Single-method callback told which trigger type fired; a lambda can implement it.
 */
package app.domain

import app.trigger.TriggerType

fun interface TriggerCallback {
    fun onTriggered(type: TriggerType)
}
