// Stand-in for the game server's API: an item's meta (its display name).
package org.bukkit.inventory.meta;

import java.io.Serializable;
import java.util.Objects;

/**
 * This stub holds only a display name, where the real meta also has lore and enchantments.
 */
public class ItemMeta implements Cloneable, Serializable {
    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public ItemMeta clone() {
        try {
            return (ItemMeta) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.equals(displayName, ((ItemMeta) o).displayName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(displayName);
    }
}
