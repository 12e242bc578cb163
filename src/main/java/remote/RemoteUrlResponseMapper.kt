/*
 * Gives app.video.RemoteUrlResponseMapper a second name in the remote package; it is the same
 * type.
 */
package remote

typealias RemoteUrlResponseMapper = app.video.RemoteUrlResponseMapper
