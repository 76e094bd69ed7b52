/*
 * Checks three guards. Breaking a regen chest needs ChestRegen.Destroy and still respects
 * cancellation by other listeners. An explosion leaves regen chests and infinite dispensers
 * standing while other blocks go. A player who quits has their per-player record dropped only when
 * its stored time is 0.
 */
package me.MeldeMex.ChestRegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Breaking, explosions and quitting. */
class ProtectionTest extends ServerTest {

    /** Stands for a protection plug-in that cancels breaks while it is on. */
    public static class Protection implements Listener {
        /**
         * Non-final so the test can switch the cancellation off partway through.
         */
        boolean on = true;

        /**
         * Low priority runs before handlers at normal or higher priority, which then see the event
         * already cancelled.
         */
        @EventHandler(priority = EventPriority.LOW)
        public void onBreak(BlockBreakEvent e) {
            e.setCancelled(on);
        }
    }

    @Test
    void breakingARegenChestNeedsTheDestroyPermission() throws Exception {
        start(YAML);
        chest(0, 64, 2, new ItemStack(Material.BREAD, 3));
        type(0, 64, 2, "/cr regenchest 5");
        Player alex = host.join("Alex", false);
        assertFalse(host.breakBlock(alex, 0, 64, 2));
        assertSaid(alex, "Sorry Alex, you do not have permission to delete this chest.");
        Player builder = host.join("Builder", false, "ChestRegen.Destroy");
        Protection protection = new Protection();
        Bukkit.getServer().getPluginManager().registerEvents(protection, plugin);
        // Even with the destroy permission, a break cancelled by another listener fails and the
        // chest stays registered.
        assertFalse(host.breakBlock(builder, 0, 64, 2));
        assertFalse(plugin.getRegeneration().getChests().isEmpty());
        protection.on = false;
        // With the protection off, the break goes through and the chest is unregistered.
        assertTrue(host.breakBlock(builder, 0, 64, 2));
        assertSaid(builder, "you have succesfully deleted a RegenChest!");
        assertTrue(plugin.getRegeneration().getChests().isEmpty());
    }

    @Test
    void explosionsSpareRegenChestsAndInfiniteDispensers() throws Exception {
        start(YAML);
        chest(0, 64, 2, new ItemStack(Material.BREAD, 3));
        type(0, 64, 2, "/cr regenchest 5");
        host.set(1, 64, 2, Material.DISPENSER);
        type(1, 64, 2, "/cr infdispenser");
        host.set(0, 65, 2, Material.STONE);
        host.set(0, 64, 4, Material.CHEST);
        // The blast centre sits next to the regen chest, the dispenser, the stone block and the
        // plain chest.
        host.explode(0, 64, 3);
        assertEquals(Material.CHEST, host.world().getBlockAt(0, 64, 2).getType());
        assertEquals(Material.DISPENSER, host.world().getBlockAt(1, 64, 2).getType());
        assertEquals(Material.AIR, host.world().getBlockAt(0, 65, 2).getType());
        // The plain chest at 0, 64, 4 is destroyed like the stone, so whether a chest survives
        // depends on registration, not on block type.
        assertEquals(Material.AIR, host.world().getBlockAt(0, 64, 4).getType());
    }

    @Test
    void quittingDropsPerPlayerRecordsWithTimeZero() throws Exception {
        start(YAML);
        chest(0, 64, 2, new ItemStack(Material.BREAD, 3));
        type(0, 64, 2, "/cr perplayer 5");
        RegenChest c = plugin.getRegeneration().getChests().get(0);
        // A time of 0 marks a record that can be dropped on quit; a current timestamp must survive
        // the quit.
        c.setPlayer("Alex", 0L);
        c.setPlayer("Bob", System.currentTimeMillis());
        host.quit(host.join("Alex", false));
        host.quit(host.join("Bob", false));
        assertFalse(c.exists("Alex"));
        assertTrue(c.exists("Bob"));
    }
}
