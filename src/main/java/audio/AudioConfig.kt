/*
 * Immutable holder of five audio attribute integers, from content type to spatialization behavior.
 */
package audio

class AudioConfig(
    val contentType: Int,
    val flags: Int,
    val usage: Int,
    val allowedCapturePolicy: Int,
    val spatializationBehavior: Int
)
