// Stand-in for the game server's API: something that holds an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
