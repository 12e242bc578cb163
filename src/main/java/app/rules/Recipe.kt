/*
 * Describes a named rule with AND and OR condition lists, both empty by default, a type that
 * defaults to field_based, and the assistant result it carries.
 */
package app.rules

import assistant.AnalysisResult

data class Recipe(
    val type: String = "field_based",
    val recipeName: String,
    val andFields: List<FieldCondition> = emptyList(),
    val orFields: List<FieldCondition> = emptyList(),
    val assistantResult: AnalysisResult
)
