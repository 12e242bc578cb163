/*
 * Forwards a capture policy to the API 29 AudioAttributes builder method.
 */
package audio

import android.media.AudioAttributes

object Api29Attributes {
    fun setAllowedCapturePolicy(builder: AudioAttributes.Builder, policy: Int) {
        builder.setAllowedCapturePolicy(policy)
    }
}
