/*
 * Lets media3 code use app.media.Media3VersionChecker under the same name.
 */
package media3

typealias Media3VersionChecker = app.media.Media3VersionChecker
