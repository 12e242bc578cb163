/*
 * Marker interface with no members; DrmCallback.setCallback takes it, or null.
 */
package app.media

interface DrmEventHandler
