/*
 * Lets package json refer to app.json.JsonUtils without an import.
 */
package json

typealias JsonUtils = app.json.JsonUtils
