/*
 * Pairs rollout metadata, as a JSON array, with a template version number.
 */
package config

import org.json.JSONArray

class ConfigContainer(val rolloutsMetadata: JSONArray, val templateVersion: Long)
