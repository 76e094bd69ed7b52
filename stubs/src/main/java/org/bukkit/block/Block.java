// Stand-in for the game server's API: one block of a world, read and written through its chunk.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        Chunk c = world.chunkIfPresent(x >> 4, z >> 4);
        return c == null ? Material.AIR : c.getType(x, y, z);
    }

    public void setType(Material type) {
        world.getChunkAt(x >> 4, z >> 4).setType(x, y, z, type);
    }

    public BlockState getState() {
        switch (getType()) {
        case CHEST:
            return new Chest(this);
        case DISPENSER:
            return new Dispenser(this);
        default:
            return new BlockState(this);
        }
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Block getRelative(BlockFace face, int distance) {
        return world.getBlockAt(x + face.getModX() * distance, y, z + face.getModZ() * distance);
    }

    /** The slots of a chest or dispenser, shared with the world; null for other blocks. */
    public ItemStack[] getSlots() {
        Chunk c = world.chunkIfPresent(x >> 4, z >> 4);
        return c == null ? null : c.getSlots(x, y, z);
    }
}
