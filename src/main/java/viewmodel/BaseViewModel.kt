/*
 * Keeps the last state and any pending event in private MutableLiveData, and gives observers only
 * read-only LiveData. Subclasses decide what subscribe starts and what unsubscribe stops. Once an
 * event is handled it is reset to null, so event observers must ignore a null value.
 */
package viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

// A screen's model: its screen observes state (what to show) and events (what to do once).
abstract class BaseViewModel : ViewModel() {
    private val mutableState = MutableLiveData<Any>()
    /**
     * This is nullable, unlike the state, because eventHandled clears it by setting null.
     */
    private val mutableEvent = MutableLiveData<Any?>()

    val state: LiveData<Any> get() = mutableState
    val event: LiveData<Any?> get() = mutableEvent

    abstract fun subscribe(context: Context)

    abstract fun unsubscribe()

    /**
     * LiveData's setValue throws when called off the main thread, so emitState, emitEvent and
     * eventHandled must all be called on it.
     */
    fun emitState(state: Any) {
        mutableState.value = state
    }

    fun emitEvent(event: Any) {
        mutableEvent.value = event
    }

    /** Called by the screen once it has handled an event, so that it is not handled again. */
    fun eventHandled() {
        mutableEvent.value = null
    }
}
