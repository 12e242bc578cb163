/*
 * Forwards a spatialization behavior to the API 32 AudioAttributes builder method.
 */
package audio

import android.media.AudioAttributes

object Api32Attributes {
    fun setSpatializationBehavior(builder: AudioAttributes.Builder, behavior: Int) {
        builder.setSpatializationBehavior(behavior)
    }
}
