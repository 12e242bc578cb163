/*
 * Builds an AnalysisResult from every top-level key of a JSON object, and converts a bundle's
 * endpoints of one type into entries.
 */
package app.parsing

import app.config.ConfigMapper
import app.speedtest.EndpointEntry
import assistant.AnalysisResult
import measurement.SpeedTestConfig
import org.json.JSONObject

object AnalysisParser {
    fun parse(json: JSONObject): AnalysisResult =
        AnalysisResult(json.keys().asSequence().associateWith { json.get(it) })

    fun endpointsAt(endpointType: Int, bundle: SpeedTestConfig.Bundle): ArrayList<EndpointEntry>? =
        ConfigMapper.convertEndpoints(bundle.typedEndpoints[endpointType])
}
