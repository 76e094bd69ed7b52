// Stand-in for the game server's API: an explosion; the blocks left in its list are destroyed.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Not cancellable in this stub, unlike the real event.
 */
public class EntityExplodeEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    private final List<Block> blocks;

    public EntityExplodeEvent(List<Block> blocks) {
        this.blocks = blocks;
    }

    public List<Block> blockList() {
        return blocks;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }
}
