// Stand-in for the game server's API: a stack of items by legacy numeric id, damage and data byte, with
// enchantments and a meta; equal when all of these and the amount are equal.
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.MaterialData;

public class ItemStack implements Cloneable, Serializable {
    private final int type;
    private int amount;
    private short damage;
    private final byte data;
    private LinkedHashMap<Enchantment, Integer> enchantments = new LinkedHashMap<Enchantment, Integer>();
    private ItemMeta meta;

    public ItemStack(Material type, int amount) {
        this(type.getId(), amount, (short) 0, (byte) 0);
    }

    public ItemStack(int type, int amount, short damage, Byte data) {
        this.type = type;
        this.amount = amount;
        this.damage = damage;
        this.data = data;
    }

    public int getTypeId() {
        return type;
    }

    public Material getType() {
        return Material.getMaterial(type);
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public short getDurability() {
        return damage;
    }

    public void setDurability(short damage) {
        this.damage = damage;
    }

    public MaterialData getData() {
        return new MaterialData(data);
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return new LinkedHashMap<Enchantment, Integer>(enchantments);
    }

    public void addUnsafeEnchantments(Map<Enchantment, Integer> map) {
        enchantments.putAll(map);
    }

    /** A copy of the meta; a written book has a BookMeta and an enchanted book an EnchantmentStorageMeta. */
    public ItemMeta getItemMeta() {
        if (meta != null) {
            return meta.clone();
        }
        if (getType() == Material.WRITTEN_BOOK) {
            return new BookMeta();
        }
        // Never null in this stub, where the real class gives null for air.
        return getType() == Material.ENCHANTED_BOOK ? new EnchantmentStorageMeta() : new ItemMeta();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        // Always true in this stub, where the real method returns false when the meta does not fit
        // the item's type, such as a BookMeta on a stone.
        return true;
    }

    /** Equal but for the amount. */
    public boolean isSimilar(ItemStack o) {
        return o != null && type == o.type && damage == o.damage && data == o.data && enchantments.equals(o.enchantments)
                && getItemMeta().equals(o.getItemMeta());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack && isSimilar((ItemStack) o) && amount == ((ItemStack) o).amount;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, damage, data, enchantments, getItemMeta());
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack c = (ItemStack) super.clone();
            c.enchantments = new LinkedHashMap<Enchantment, Integer>(enchantments);
            c.meta = meta == null ? null : meta.clone();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        // Gives a short form such as STONE:3 x5 in this stub, where the real class writes
        // ItemStack{STONE x 5} with any meta.
        Material m = getType();
        String s = (m == null ? "#" + type : m.name()) + (damage != 0 ? ":" + damage : "") + " x" + amount;
        String name = getItemMeta().getDisplayName();
        return s + (enchantments.isEmpty() ? "" : " " + enchantments) + (name == null ? "" : " \"" + name + "\"");
    }
}
