package me.MeldeMex.ChestRegen.ItemPack;

import org.bukkit.inventory.ItemStack;

/**
 * A plain snapshot of an item's numeric fields that round-trips through toString and fromString.
 */
public class StoredItemStack {

    private final int type;
    private final int amount;
    private final short damage;
    private final byte data;

    /**
     * Creates a new instance of StoredItemStack
     *
     * @param type the item type id
     * @param amount the stack size
     * @param damage the damage value
     * @param data the data value
     */
    public StoredItemStack(int type, int amount, short damage, byte data) {
        this.type = type;
        this.amount = amount;
        this.damage = damage;
        this.data = data;
    }

    /**
     * Converts this object to a ItemStack
     *
     * @return the new ItemStack
     */
    public ItemStack toItemStack() {
        return new ItemStack(type, amount, damage, data);
    }

    @Override
    public String toString() {
        // Pipe-separated, e.g. type 35, amount 3, damage 14, data 0 gives "35|3|14|0".
        return type + "|" + amount + "|" + damage + "|" + data;
    }

    /**
     * Converts the given String to a StoredItemStack
     *
     * @param s string in the form type|amount|damage|data
     * @return The new StoredItemStack
     */
    public static StoredItemStack fromString(String s) {
        // The pipe is escaped because split takes a regex, and a bare "|" would split between
        // every character. Fewer than four parts throws ArrayIndexOutOfBoundsException.
        // Non-numeric text, or a damage or data value outside the short or byte range, throws
        // NumberFormatException.
        String[] args = s.split("\\|");
        int type = Integer.parseInt(args[0]);
        int amount = Integer.parseInt(args[1]);
        short damage = Short.parseShort(args[2]);
        byte data = Byte.parseByte(args[3]);
        return new StoredItemStack(type, amount, damage, data);
    }
}
