/*
 * Declares a listener that receives an integer event type with optional serializable data.
 */
package app.adapter

import java.io.Serializable

interface AdapterListener {
    fun onEvent(eventType: Int, data: Serializable?)
}
