/*
 * Exposes app.video.LiveVideoCheckerFactory under the remote package by giving it a second name.
 */
package remote

typealias LiveVideoCheckerFactory = app.video.LiveVideoCheckerFactory
