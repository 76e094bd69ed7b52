// Stand-in for the game server's API: block and item types by their legacy numeric ids.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

/**
 * Lists only a subset of Bukkit's materials, so getMaterial gives null for many ids that the real
 * enum maps.
 */
public enum Material {
    AIR(0), STONE(1), GRASS(2), DIRT(3), COBBLESTONE(4), WOOD(5), SAND(12), GRAVEL(13), LOG(17), GLASS(20),
    DISPENSER(23), WOOL(35), GOLD_BLOCK(41), IRON_BLOCK(42), TNT(46), TORCH(50), CHEST(54), DIAMOND_BLOCK(57),
    WORKBENCH(58), FURNACE(61), IRON_SPADE(256), IRON_PICKAXE(257), IRON_AXE(258), APPLE(260), BOW(261),
    ARROW(262), COAL(263), DIAMOND(264), IRON_INGOT(265), GOLD_INGOT(266), IRON_SWORD(267), WOOD_SWORD(268),
    STONE_SWORD(272), DIAMOND_SWORD(276), DIAMOND_PICKAXE(278), STICK(280), BREAD(297), LEATHER_HELMET(298),
    IRON_HELMET(306), IRON_CHESTPLATE(307), DIAMOND_CHESTPLATE(311), GOLDEN_APPLE(322), BOOK(340),
    COOKED_BEEF(364), POTION(373), EXP_BOTTLE(384), WRITTEN_BOOK(387), EMERALD(388), ENCHANTED_BOOK(403);

    private static final Map<Integer, Material> BY_ID = new HashMap<Integer, Material>();

    static {
        for (Material m : values()) {
            BY_ID.put(m.id, m);
        }
    }

    private final int id;

    Material(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** Null for an id this stand-in does not know. */
    public static Material getMaterial(int id) {
        return BY_ID.get(id);
    }
}
