/*
 * Marker interface with no members; EmptySession implements it.
 */
package app.media

interface DrmSession
