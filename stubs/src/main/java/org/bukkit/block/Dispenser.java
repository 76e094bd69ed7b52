// Stand-in for the game server's API: a dispenser with 9 slots.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class Dispenser extends BlockState implements InventoryHolder {

    public Dispenser(Block block) {
        super(block);
    }

    @Override
    public Inventory getInventory() {
        return new Inventory(getBlock().getSlots());
    }
}
