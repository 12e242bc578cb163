/*
 * Collects assignment fields one by one and then builds an immutable Assignment.
 */
package rollouts

class AssignmentBuilder {
    var rolloutId: String? = null
    var variantId: String? = null
    var parameterKey: String? = null
    var parameterValue: String? = null
    var templateVersion = 0L
    /**
     * build proceeds only if bit value 1 is set here, and whoever sets templateVersion must set it
     * too.
     */
    var assignedMask = 0

    fun build(): Assignment {
        check(assignedMask and 1 != 0) { "Missing required properties: templateVersion" }
        // Any string still null makes build throw NullPointerException at its !!.
        return Assignment(rolloutId!!, variantId!!, parameterKey!!, parameterValue!!, templateVersion)
    }
}
