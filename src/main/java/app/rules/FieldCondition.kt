/*
 * Holds a field name, an operator string and the value to compare against, each kept as given.
 */
package app.rules

data class FieldCondition(
    val name: String,
    val op: String,
    val expectedValue: Any?
)
