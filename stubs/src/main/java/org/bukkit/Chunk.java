// Stand-in for the game server's API: a 16x16 column of blocks; it holds each set block's type and, for
// chests and dispensers, its slots. Its world's region file keeps it while the server is down.
package org.bukkit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.BlockState;
import org.bukkit.inventory.ItemStack;

public class Chunk implements Serializable {
    transient World world;
    private final int x;
    private final int z;
    private boolean loaded = true;
    private final Map<Long, Material> types = new HashMap<Long, Material>();
    private final Map<Long, ItemStack[]> slots = new HashMap<Long, ItemStack[]>();

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean load() {
        loaded = true;
        return true;
    }

    public boolean load(boolean generate) {
        return load();
    }

    void unload() {
        loaded = false;
    }

    /** The states of the chests and dispensers in this chunk. */
    public BlockState[] getTileEntities() {
        List<BlockState> states = new ArrayList<BlockState>();
        for (Map.Entry<Long, Material> e : types.entrySet()) {
            if (e.getValue() == Material.CHEST || e.getValue() == Material.DISPENSER) {
                long k = e.getKey();
                states.add(world.getBlockAt((x << 4) + (int) (k & 15), (int) (k >> 8), (z << 4) + (int) ((k >> 4) & 15)).getState());
            }
        }
        return states.toArray(new BlockState[0]);
    }

    public Material getType(int bx, int by, int bz) {
        Material m = types.get(key(bx, by, bz));
        return m == null ? Material.AIR : m;
    }

    /** A chest gets 27 empty slots and a dispenser 9; setting the type a block already has keeps them. */
    public void setType(int bx, int by, int bz, Material type) {
        long k = key(bx, by, bz);
        if (getType(bx, by, bz) == type) {
            return;
        }
        slots.remove(k);
        if (type == Material.AIR) {
            types.remove(k);
            return;
        }
        types.put(k, type);
        if (type == Material.CHEST) {
            slots.put(k, new ItemStack[27]);
        } else if (type == Material.DISPENSER) {
            slots.put(k, new ItemStack[9]);
        }
    }

    public ItemStack[] getSlots(int bx, int by, int bz) {
        return slots.get(key(bx, by, bz));
    }

    private static long key(int bx, int by, int bz) {
        return ((long) by << 8) | ((bz & 15) << 4) | (bx & 15);
    }
}
