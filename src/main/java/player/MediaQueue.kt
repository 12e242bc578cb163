/*
 * Keeps the EventCollector it is given as a public field.
 */
package player

import analytics.EventCollector

class MediaQueue(@JvmField val eventCollector: EventCollector)
