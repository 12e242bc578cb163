/*
 * Picks the recipes whose field conditions hold against job results and returns their assistant
 * results. evaluate gathers one JSON object per result type, then check resolves each dotted
 * condition name to a value, sending list-field paths to lookupEndpointField or
 * extractRegisteredField, which may swap in a condition named after the inner field.
 * matchesCondition then compares that value with the expected value by op. The companion functions
 * keep no state.
 */
package filter

import app.rules.FieldCondition
import app.rules.Recipe
import assistant.AnalysisResult
import job.JobResult
import app.report.mapping.JobResultDataMapper
import app.crash.CrashReporter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JobResultFilter(
    val jobResultDataMapper: JobResultDataMapper,
    val crashReporter: CrashReporter,
) {
    // Results by job type (JobResults mapped, or a job's JSON result); condition names are paths "resultType.field", or "resultType.field.<type>.<key>" for a list field.
    fun evaluate(recipes: List<Recipe>, results: List<JobResult>, jsonResults: Map<String, JSONObject> = emptyMap()): List<AnalysisResult> {
        // Mapped JobResults override JSON entries of the same type, and among JobResults sharing a
        // type the last one wins.
        val data = jsonResults + results.associate { it.type() to jobResultDataMapper.map(it) }
        // Recipes keep their order; an empty andFields passes and an empty orFields is not
        // required.
        return recipes.filter { recipe ->
            try {
                recipe.andFields.all { check(it, data) } &&
                    (recipe.orFields.isEmpty() || recipe.orFields.any { check(it, data) })
            } catch (e: Exception) {
                // An exception from any condition is reported and drops only that recipe.
                crashReporter.reportError(e, "Can't evaluate recipe ${recipe.recipeName}")
                false
            }
        }.map { it.assistantResult }
    }

    private fun check(condition: FieldCondition, data: Map<String, JSONObject>): Boolean {
        val path = condition.name.split(".")
        val value = data[path[0]]?.opt(path.getOrElse(1) { "" })
        // E.g. "speed.download" compares data["speed"]["download"] directly;
        // "trace.endpoints.2.rtt" has a numeric third segment and picks endpoint type 2;
        // "net.tags.wifi.ssid" picks a registered tag of type wifi. A missing type or field yields
        // null.
        val (field, fieldValue) = when {
            path.size < 4 -> condition to value
            path[2].toIntOrNull() != null -> lookupEndpointField(path, value, condition)
            else -> extractRegisteredField(path, value, condition)
        }
        return matchesCondition(field, fieldValue)
    }

    companion object {
        /**
         * Reads only op and expectedValue. Both sides compare through toString, so null against a
         * null expectation passes "=" since both read "null".
         */
        @JvmStatic
        fun matchesCondition(fieldCondition: FieldCondition, value: Any?): Boolean {
            var expectedValue = fieldCondition.expectedValue
            if (value == null && expectedValue != null) {
                return false
            }

            // E.g. value "LTE-A" is "contained" for expected "LTE"; an unknown op never matches.
            return when (fieldCondition.op) {
                "contained", "in" -> value.toString().contains(expectedValue.toString())
                "=" -> value.toString() == expectedValue.toString()
                "!=" -> value.toString() != expectedValue.toString()
                ">", "<" -> {
                    // Compared as integers when both sides parse as Int, otherwise as floats
                    val flag1: Float?
                    val flag2: Float?
                    var int1: Int? = null
                    var int2: Int? = null
                    // The value is read as Int when it parses as one ("42"), else as Float
                    // ("3.5"); null or other text returns false.
                    if ((if (value == null) {
                            null
                        } else {
                            value.toString().toIntOrNull()
                        }) != null
                    ) {
                        val int = value.toString().toIntOrNull()
                        flag1 = null
                        int1 = int
                    } else if ((if (value == null) {
                            null
                        } else {
                            value.toString().toFloatOrNull()
                        }) ==
                        null
                    ) {
                        return false
                    } else {
                        flag1 = value.toString().toFloatOrNull()
                    }

                    // The expected value gets the same Int-then-Float reading and the same false
                    // result when neither fits.
                    if ((if (expectedValue == null) {
                            null
                        } else {
                            expectedValue.toString().toIntOrNull()
                        }) != null
                    ) {
                        val int = expectedValue.toString().toIntOrNull()
                        flag2 = null
                        int2 = int
                    } else if ((if (expectedValue == null) null else expectedValue.toString()
                            .toFloatOrNull()) == null
                    ) {
                        return false
                    } else {
                        flag2 = expectedValue.toString().toFloatOrNull()
                    }

                    // Two Ints compare exactly (12 > 9 is true), two Floats compare as floats; any
                    // other pairing gives false.
                    return (if (int1 != null && int2 != null) {
                        if (fieldCondition.op == ">") int1.toInt() > int2.toInt() else if (fieldCondition.op == "<") int1.toInt() < int2.toInt() else null
                    } else if (flag1 != null && flag2 != null) {
                        if (fieldCondition.op == ">") flag1.toFloat() > flag2.toFloat() else if (fieldCondition.op == "<") flag1.toFloat() < flag2.toFloat() else null
                    } else {
                        null
                    }) == true
                }

                else -> false
            }
        }

        /**
         * Finds the first object in the value's JSON array whose endpoint_type equals the third
         * segment and returns its field named by the fourth, with the condition renamed to that
         * field; for [{"endpoint_type":1,"rtt":30},{"endpoint_type":2,"rtt":55}] and
         * "x.endpoints.2.rtt" the value is 55. A bad path, unparsable text, no match or a missing
         * field returns the inputs unchanged; a non-object item or non-Int endpoint_type throws up
         * to evaluate.
         */
        @JvmStatic
        fun lookupEndpointField(
            fieldKeyPath: List<*>,
            fieldValue: Any?,
            theFieldCondition: FieldCondition
        ): Pair<FieldCondition, Any?> {
            var fieldCondition = theFieldCondition
            var _fieldValue = fieldValue
            try {
                val endpointType = (fieldKeyPath[2] as String).toInt()
                val endpointField = fieldKeyPath[3] as String
                try {
                    val endpointArray = JSONArray(_fieldValue.toString())
                    for (i in 0 until endpointArray.length()) {
                        val endpointItem = endpointArray[i] as JSONObject
                        if (endpointItem["endpoint_type"] as Int == endpointType) {
                            _fieldValue = endpointItem[endpointField]
                            fieldCondition = FieldCondition(
                                endpointField,
                                fieldCondition.op,
                                fieldCondition.expectedValue
                            )
                            break
                        }
                    }
                } catch (e: IndexOutOfBoundsException) {
                } catch (e: JSONException) {
                }
            } catch (e: IndexOutOfBoundsException) {
            } catch (e: NumberFormatException) {
            }
            return fieldCondition to _fieldValue
        }

        /**
         * Works like lookupEndpointField but matches the first item whose registered flag is true
         * and whose type equals the third segment; an item lacking registered or type ends the
         * search and the inputs come back unchanged.
         */
        @JvmStatic
        fun extractRegisteredField(
            fieldKeyPath: List<*>,
            fieldValue: Any?,
            theFieldCondition: FieldCondition
        ): Pair<FieldCondition, Any?> {
            var fieldCondition = theFieldCondition
            var _fieldValue = fieldValue
            try {
                val tagType = fieldKeyPath[2] as String
                val fieldKey = fieldKeyPath[3] as String
                try {
                    val tagArray = JSONArray(_fieldValue.toString())
                    for (i in 0 until tagArray.length()) {
                        val tagItem = JSONObject(tagArray[i].toString())
                        if (tagItem.getBoolean("registered") && tagItem.getString("type") == tagType) {
                            fieldCondition =
                                FieldCondition(fieldKey, fieldCondition.op, fieldCondition.expectedValue)
                            // The condition switches to the matched key even when the field is absent
                            try {
                                // If the key is missing, the value stays the whole list passed in.
                                _fieldValue = tagItem[fieldKey]
                            } catch (e: IndexOutOfBoundsException) {
                            } catch (e: JSONException) {
                            }
                            break
                        }
                    }
                } catch (e: IndexOutOfBoundsException) {
                } catch (e: JSONException) {
                }
            } catch (e: IndexOutOfBoundsException) {
            }
            return fieldCondition to _fieldValue
        }
    }
}
