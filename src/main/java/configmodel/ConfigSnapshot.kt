/*
 * Pairs a config's metadata JSON object with its entries JSON object.
 */
package configmodel

import org.json.JSONObject

class ConfigSnapshot(@JvmField val metadata: JSONObject, @JvmField val entries: JSONObject)
