/*
 * Lets VideoResult stand for VideoJobResult within the results package.
 */
package results

typealias VideoResult = VideoJobResult
