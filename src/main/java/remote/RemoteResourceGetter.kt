/*
 * Makes adaptive.AdaptiveUrlResolver usable as RemoteResourceGetter in the remote package, with no
 * added behaviour.
 */
package remote

typealias RemoteResourceGetter = adaptive.AdaptiveUrlResolver
