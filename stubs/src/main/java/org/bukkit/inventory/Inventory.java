// Stand-in for the game server's API: a view on one or more rows of slots (a double chest has two). It
// keeps copies of the stacks it is given and hands out copies, so no stack is shared with its caller.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {
    private final ItemStack[][] parts;

    public Inventory(ItemStack[]... parts) {
        this.parts = parts;
    }

    public int getSize() {
        int size = 0;
        for (ItemStack[] p : parts) {
            size += p.length;
        }
        return size;
    }

    public ItemStack getItem(int index) {
        for (ItemStack[] p : parts) {
            if (index < p.length) {
                return copy(p[index]);
            }
            index -= p.length;
        }
        throw new ArrayIndexOutOfBoundsException(index);
    }

    public void setItem(int index, ItemStack item) {
        for (ItemStack[] p : parts) {
            if (index < p.length) {
                p[index] = copy(item);
                return;
            }
            index -= p.length;
        }
        throw new ArrayIndexOutOfBoundsException(index);
    }

    public ItemStack[] getContents() {
        ItemStack[] items = new ItemStack[getSize()];
        for (int i = 0; i < items.length; i++) {
            items[i] = getItem(i);
        }
        return items;
    }

    /** Slots past the end of the given array are emptied. */
    public void setContents(ItemStack[] items) {
        if (items.length > getSize()) {
            throw new IllegalArgumentException("Invalid inventory size; expected " + getSize() + " or less");
        }
        for (int i = 0; i < getSize(); i++) {
            setItem(i, i < items.length ? items[i] : null);
        }
    }

    /** Fills stacks of the same item up to 64, then empty slots; what does not fit is returned by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
        for (int n = 0; n < items.length; n++) {
            int amount = items[n].getAmount();
            for (int pass = 0; pass < 2 && amount > 0; pass++) {
                for (int i = 0; i < getSize() && amount > 0; i++) {
                    ItemStack slot = getItem(i);
                    if (pass == 0 ? slot != null && slot.isSimilar(items[n]) : slot == null) {
                        if (slot == null) {
                            slot = items[n].clone();
                            slot.setAmount(0);
                        }
                        // Every item stacks to 64 here; the real server caps at each item's own
                        // maximum, such as 1 or 16.
                        int moved = Math.min(amount, 64 - slot.getAmount());
                        slot.setAmount(slot.getAmount() + moved);
                        amount -= moved;
                        setItem(i, slot);
                    }
                }
            }
            if (amount > 0) {
                ItemStack rest = items[n].clone();
                rest.setAmount(amount);
                left.put(n, rest);
            }
        }
        return left;
    }

    private static ItemStack copy(ItemStack item) {
        return item == null ? null : item.clone();
    }
}
