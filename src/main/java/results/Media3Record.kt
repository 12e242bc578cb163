/*
 * Makes result.Media3Record reachable from the results package under the same name.
 */
package results

typealias Media3Record = result.Media3Record
