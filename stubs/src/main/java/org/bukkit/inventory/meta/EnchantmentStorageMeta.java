// Stand-in for the game server's API: the meta of an enchanted book, which stores enchantments.
package org.bukkit.inventory.meta;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.enchantments.Enchantment;

public class EnchantmentStorageMeta extends ItemMeta {
    private LinkedHashMap<Enchantment, Integer> stored = new LinkedHashMap<Enchantment, Integer>();

    public Map<Enchantment, Integer> getStoredEnchants() {
        return new LinkedHashMap<Enchantment, Integer>(stored);
    }

    public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // This stub ignores ignoreLevelRestriction and stores any level, where the real meta
        // refuses a level outside the enchantment's range unless it is true.
        return !Objects.equals(stored.put(enchantment, level), level);
    }

    @Override
    public EnchantmentStorageMeta clone() {
        EnchantmentStorageMeta c = (EnchantmentStorageMeta) super.clone();
        c.stored = new LinkedHashMap<Enchantment, Integer>(stored);
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && stored.equals(((EnchantmentStorageMeta) o).stored);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), stored);
    }
}
