// Stand-in for the game server's API: a chest. Its inventory spans both chests (54 slots) while another
// chest stands north, east, south or west of it; the one to the north or west comes first.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class Chest extends BlockState implements InventoryHolder {

    public Chest(Block block) {
        super(block);
    }

    public Inventory getBlockInventory() {
        return new Inventory(getBlock().getSlots());
    }

    @Override
    public Inventory getInventory() {
        for (BlockFace face : BlockFace.values()) {
            Block other = getBlock().getRelative(face, 1);
            if (other.getType() == Material.CHEST) {
                boolean otherFirst = face == BlockFace.NORTH || face == BlockFace.WEST;
                return otherFirst ? new Inventory(other.getSlots(), getBlock().getSlots())
                        : new Inventory(getBlock().getSlots(), other.getSlots());
            }
        }
        return getBlockInventory();
    }
}
