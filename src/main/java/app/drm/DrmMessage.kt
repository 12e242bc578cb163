/*
 * An empty message type passed, possibly as null, to DrmEventListener.onMessage.
 */
package app.drm

class DrmMessage
