/*
 * The two streaming manifest formats: DASH and HLS.
 */
package app.video

enum class VideoManifest { DASH, HLS }
