/*
 * run hands the possibly null error to the dispatcher's current listener, skips when none is set,
 * and never reads kind.
 */
package audio

import renderer.AudioEventDispatcher

// Kind 1: tells the dispatcher's listener of an audio sink error.
class AudioEventTask(val dispatcher: AudioEventDispatcher, val error: Exception?, val kind: Int) : Runnable {
    override fun run() {
        dispatcher.listener?.invoke(error)
    }
}
