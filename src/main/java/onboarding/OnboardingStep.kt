/*
 * Holds only the position of one onboarding step, as index.
 */
package onboarding

class OnboardingStep(@JvmField val index: Int)
