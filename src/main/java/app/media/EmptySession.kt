/*
 * A DrmSession implementation with no state or behaviour of its own.
 */
package app.media

class EmptySession : DrmSession
