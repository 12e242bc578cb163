/*
 * Holds the dispatcher through which audio events reach their listener.
 */
package audio

import renderer.AudioEventDispatcher

class AudioRenderer(val eventDispatcher: AudioEventDispatcher)
