/*
 * Exercises how regen chests refill and how opening them behaves. It covers scheduled refills once
 * the regen time has passed, instant refills for time 0, and per-player and one-use chests that
 * hand items straight to the player. It also covers the sneak-click countdown and the events other
 * plugins can listen to, cancel or fire. Time is simulated by moving the chest's last regen back
 * with age and by ticking the server.
 */
package me.MeldeMex.ChestRegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import me.MeldeMex.ChestRegen.API.ChestRegenEvent;
import me.MeldeMex.ChestRegen.API.RegenCause;
import me.MeldeMex.ChestRegen.API.RegenChestOpenEvent;

/** Regeneration and opening regen chests. */
class RegenTest extends ServerTest {
    static final ItemStack BREAD = new ItemStack(Material.BREAD, 3);

    /**
     * Registers the chest at 0, 64, 2 with the given command and returns the first registered
     * chest, which is the only one in these tests.
     */
    RegenChest regenChest(String command) {
        chest(0, 64, 2, BREAD);
        type(0, 64, 2, command);
        return plugin.getRegeneration().getChests().get(0);
    }

    @Test
    void aDueChestIsRefilledOnceAndThenWaitsItsTimeAgain() throws Exception {
        // ExactTime and the regen message are turned on so the console line can be checked;
        // chestlocation in the message is replaced by the world and coordinates.
        start(YAML + "ExactTime: true\nRegenMsgEnabled: true\nRegen_Message: Refilled chestlocation\n");
        RegenChest c = regenChest("/cr regenchest 1");
        host.click(steve, 0, 64, 2, false);
        host.take(steve);
        // Ten ticks before the regen time has passed must leave the emptied chest empty.
        host.tick(10);
        assertNull(contents(0, 64, 2)[0]);
        // Moving the last regen 61 seconds back puts it just past the 1-minute regen time, so the
        // next ticks refill the chest.
        age(c, 61000);
        String out = out(() -> host.tick(10));
        assertEquals(BREAD, contents(0, 64, 2)[0]);
        assertTrue(out.contains("{ChestRegen} Refilled world X: 0.0 Y: 64.0 Z: 2.0"), out);
        host.click(steve, 0, 64, 2, false);
        host.take(steve);
        // After the refill the timer restarts, so 40 more ticks without aging leave the chest
        // empty.
        host.tick(40);
        assertNull(contents(0, 64, 2)[0]);
        assertEquals("Scheduled regen", c.getRegenMessage());
    }

    @Test
    void openingAChestWithTimeZeroRefillsIt() throws Exception {
        start(YAML);
        regenChest("/cr regenchest 0");
        host.click(steve, 0, 64, 2, false);
        host.take(steve);
        // The second open sees the chest already refilled when its inventory is shown.
        Inventory opened = host.click(steve, 0, 64, 2, false);
        assertEquals(BREAD, opened.getItem(0));
        assertEquals("Instant regen", plugin.getRegeneration().getLastChestRegenerated().getRegenMessage());
    }

    @Test
    void aPerPlayerChestStaysShutAndGivesEachPlayerItsItemsOncePerRegenTime() throws Exception {
        start(YAML);
        RegenChest c = regenChest("/cr perplayer 5");
        Player alex = host.join("Alex", false);
        // A per-player chest never opens; its items go straight into the player's inventory.
        assertNull(host.click(alex, 0, 64, 2, false));
        assertSaid(alex, "You have succesfully redeemed the items in this chest");
        assertEquals(BREAD, alex.getInventory().getItem(0));
        // A second try within the 5 minutes gives nothing and reports the wait.
        assertNull(host.click(alex, 0, 64, 2, false));
        assertSaid(alex, "Please wait " + org.bukkit.ChatColor.DARK_RED + "5");
        assertNull(alex.getInventory().getItem(1));
        assertEquals(BREAD, contents(0, 64, 2)[0]);
        host.click(steve, 0, 64, 2, false);
        assertEquals(BREAD, steve.getInventory().getItem(0));
        Player bob = host.join("Bob", false);
        for (int i = 0; i < 36; i++) {
            bob.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
        }
        // With all 36 slots full, nothing is given and no record is kept, so the player can try
        // again later.
        host.click(bob, 0, 64, 2, false);
        assertSaid(bob, "more open slots");
        assertFalse(c.exists("Bob"));
    }

    @Test
    void aOneUseChestGivesOnceAndAFullInventoryIsToldWhatItNeeds() throws Exception {
        start(YAML);
        // A time of -1 makes a one-use chest.
        regenChest("/cr perplayer -1");
        Player alex = host.join("Alex", false);
        for (int i = 0; i < 36; i++) {
            alex.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
        }
        host.click(alex, 0, 64, 2, false);
        assertSaid(alex, "more open slots");
        alex.getInventory().setItem(0, null);
        host.click(alex, 0, 64, 2, false);
        assertEquals(BREAD, alex.getInventory().getItem(0));
        host.click(alex, 0, 64, 2, false);
        assertSaid(alex, "This is a one use chest!");
    }

    @Test
    void sneakClickShowsTheTimeUntilTheChestRegenerates() throws Exception {
        start(YAML);
        RegenChest c = regenChest("/cr regenchest 5");
        // Aging by 90.5 seconds into a 5-minute time leaves 209.5 seconds, shown as 3 minutes 29
        // seconds, so partial seconds are dropped.
        age(c, 90500);
        assertNull(host.click(steve, 0, 64, 2, true));
        assertSaid(steve, "3 minute(s) 29 second(s) until this chest regenerates");
    }

    /** Stands for another plug-in: it counts opens and may cancel regens. */
    public static class OtherPlugin implements Listener {
        int opens;
        boolean cancelRegens;

        @EventHandler
        public void onOpen(RegenChestOpenEvent e) {
            opens++;
        }

        @EventHandler(priority = EventPriority.HIGH)
        public void onRegen(ChestRegenEvent e) {
            e.setCancelled(cancelRegens);
        }
    }

    @Test
    void otherPluginsCallRegensCancelThemAndSeeOpens() throws Exception {
        start(YAML);
        RegenChest c = regenChest("/cr regenchest 5");
        OtherPlugin other = new OtherPlugin();
        Bukkit.getServer().getPluginManager().registerEvents(other, plugin);
        assertNotNull(host.click(steve, 0, 64, 2, false));
        assertEquals(1, other.opens);
        host.take(steve);
        other.cancelRegens = true;
        // A CUSTOM regen fired from outside the plugin; because it is cancelled here, the chest
        // stays empty.
        Bukkit.getServer().getPluginManager().callEvent(new ChestRegenEvent(c, RegenCause.CUSTOM));
        assertNull(contents(0, 64, 2)[0]);
        other.cancelRegens = false;
        Bukkit.getServer().getPluginManager().callEvent(new ChestRegenEvent(c, RegenCause.CUSTOM));
        assertEquals(BREAD, contents(0, 64, 2)[0]);
        assertEquals("Third party regen", c.getRegenMessage());
        // The uncancelled event refills the chest, sets the third-party reason and restarts the
        // timer, so canRegen is false right afterwards.
        assertFalse(c.canRegen());
    }
}
