/*
 * Three grades declared from worst to best, so ordinals rise with quality.
 */
package quality

enum class PerformanceLevel { POOR, FAIR, GOOD }
