// Stand-in for the game server's API: a potion read from a potion item's damage value, where bit 0x4000
// marks a splash potion.
package org.bukkit.potion;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class Potion {
    private static final int SPLASH = 0x4000;
    private int damage;

    private Potion(int damage) {
        this.damage = damage;
    }

    public static Potion fromItemStack(ItemStack item) {
        if (item.getType() != Material.POTION) {
            throw new IllegalArgumentException("not a potion: " + item);
        }
        return new Potion(item.getDurability());
    }

    public void setSplash(boolean splash) {
        damage = splash ? damage | SPLASH : damage & ~SPLASH;
    }

    public void apply(ItemStack item) {
        item.setDurability((short) damage);
    }
}
