/*
 * Makes app.json.JsonUtils usable under the util package through a type alias.
 */
package util

typealias JsonUtils = app.json.JsonUtils
