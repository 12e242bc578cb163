/*
 * Receives DRM messages, possibly null, and creates a DrmSession from two integers.
 */
package app.drm

import app.media.DrmSession

interface DrmEventListener {
    fun onMessage(e: DrmMessage?)

    fun createTrack(i: Int, j: Int): DrmSession
}
