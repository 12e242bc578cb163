/*
 * One rollout assignment, with all fields required: ids, parameter key and value, and a template
 * version.
 */
package rollouts

data class Assignment(
    val rolloutId: String,
    val variantId: String,
    val parameterKey: String,
    val parameterValue: String,
    val templateVersion: Long
)
