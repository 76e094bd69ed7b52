// Stand-in for the game server's API: what a player's click did.
package org.bukkit.event.block;

public enum Action {
    /**
     * Only this action here; the real enum also has left clicks, clicks on air and PHYSICAL.
     */
    RIGHT_CLICK_BLOCK
}
