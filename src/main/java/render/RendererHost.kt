/*
 * Nests holders so callers reach the player's EventCollector through
 * playerHolder.player.eventCollector.
 */
package render

import analytics.EventCollector

class RendererHost(@JvmField val playerHolder: PlayerHolder) {
    class PlayerHolder(@JvmField val player: Player)

    class Player(@JvmField val eventCollector: EventCollector)
}
