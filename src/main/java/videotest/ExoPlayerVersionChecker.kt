/*
 * Makes app.player.ExoPlayerVersionChecker usable in the videotest package through a type alias.
 */
package videotest

typealias ExoPlayerVersionChecker = app.player.ExoPlayerVersionChecker
