/*
 * Carries only whether a failed load should be retried.
 */
package upstream

class LoadAction(val retry: Boolean)
