/*
 * Carries a set of rollout assignments; equal Assignments collapse into one by data-class
 * equality.
 */
package rollouts

class ConfigEvent(val rolloutAssignments: Set<Assignment>)
