// Stand-in for the game server's API: a player, who stands somewhere, faces some way and has 36 slots.
// What the player is sent is printed on the console with the player's name.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class Player implements CommandSender, InventoryHolder {
    private static final double EYE_HEIGHT = 1.62;
    private final String name;
    private final World world;
    private final boolean op;
    private final Set<String> permissions = new HashSet<String>();
    private final Inventory inventory = new Inventory(new ItemStack[36]);
    private final List<String> messages = new ArrayList<String>();
    private final double x;
    private final double y;
    private final double z;
    private double dirX;
    private double dirY;
    private double dirZ = 1;
    private boolean sneaking;

    /** An op has every permission; anyone else only those given (names compared ignoring case). */
    public Player(String name, World world, boolean op, Collection<String> permissions, double x, double y, double z) {
        this.name = name;
        this.world = world;
        this.op = op;
        for (String p : permissions) {
            this.permissions.add(p.toLowerCase());
        }
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public String getName() {
        return name;
    }

    public World getWorld() {
        return world;
    }

    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission.toLowerCase());
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /** The game client would be sent the inventory again; the stand-in has no client. */
    public void updateInventory() {
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + message);
    }

    /** Everything this player has been sent. */
    public List<String> getMessages() {
        return messages;
    }

    /** Turns the player's eyes to the middle of the block at x, y, z. */
    public void lookAt(int bx, int by, int bz) {
        double dx = bx + 0.5 - x;
        double dy = by + 0.5 - (y + EYE_HEIGHT);
        double dz = bz + 0.5 - z;
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        dirX = dx / length;
        dirY = dy / length;
        dirZ = dz / length;
    }

    /**
     * Walks from the player's eyes along the facing and returns the first block whose type is not in
     * the transparent set (null means air only), or the last block reached within maxDistance.
     */
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        Block last = null;
        int lx = 0;
        int ly = 0;
        int lz = 0;
        // Samples the ray every 0.05 blocks, so a block it only grazes can be skipped; the real
        // server visits every block the ray crosses.
        for (double d = 0; d <= maxDistance; d += 0.05) {
            int bx = (int) Math.floor(x + dirX * d);
            int by = (int) Math.floor(y + EYE_HEIGHT + dirY * d);
            int bz = (int) Math.floor(z + dirZ * d);
            if (last != null && bx == lx && by == ly && bz == lz) {
                continue;
            }
            last = world.getBlockAt(bx, by, bz);
            lx = bx;
            ly = by;
            lz = bz;
            Material type = last.getType();
            if (transparent == null ? type != Material.AIR : !transparent.contains(type)) {
                return last;
            }
        }
        return last;
    }
}
