/*
 * Lets code in app.util name defaults.SharedDefaults directly.
 */
package app.util

typealias SharedDefaults = defaults.SharedDefaults
