// Stand-in for the game server's API: a dispenser has let an item out.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/**
 * This stub is not Cancellable and has no setItem or getVelocity, unlike the real event, so a
 * handler cannot stop or change the item.
 */
public class BlockDispenseEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    private final Block block;
    private final ItemStack item;

    public BlockDispenseEvent(Block block, ItemStack item) {
        this.block = block;
        this.item = item;
    }

    public Block getBlock() {
        return block;
    }

    public ItemStack getItem() {
        return item.clone();
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }
}
