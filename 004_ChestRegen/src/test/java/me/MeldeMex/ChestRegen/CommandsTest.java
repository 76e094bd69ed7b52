/*
 * Drives each /cr subcommand end to end as a player typing in chat. Each test then checks the
 * replies sent, the plugin's in-memory chest list, and what was written to chests.yml or
 * dispensers.yml. Every test starts from an empty server folder with YAML storage. Most tests make
 * the op player look at a block before typing, so that the command acts on that block. Permission
 * cases use a second player who joins without op.
 */
package me.MeldeMex.ChestRegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

/** The /cr subcommands, typed by a player. */
class CommandsTest extends ServerTest {

    @Test
    void helpListsTheSubcommands() throws Exception {
        start(YAML);
        host.type(steve, "/cr help");
        // Two lines of the usage list are enough to show that the help branch printed it.
        assertSaid(steve, "/cr regenchest all <minutes>");
        assertSaid(steve, "/cr infdispenser");
    }

    @Test
    void regenchestSetsTheChestLookedAtAndSavesIt() throws Exception {
        start(YAML);
        chest(0, 64, 2, new ItemStack(Material.BREAD, 3));
        type(0, 64, 2, "/cr regenchest 3");
        assertSaid(steve, "You have set a regen chest with the regen time of " + ChatColor.RED + "3");
        RegenChest c = plugin.getRegeneration().getChest(host.world().getBlockAt(0, 64, 2).getLocation());
        // The registered chest keeps the items it held when it was registered, so slot 0 holds the
        // three bread.
        assertEquals(new ItemStack(Material.BREAD, 3), c.getItems()[0]);
        assertTrue(file("chests.yml").contains("regenTime: 3"));
        // Matches the exact serialized item entry, so any change to the item format breaks this
        // assertion.
        assertTrue(file("chests.yml").contains("297|3|0|0|[]|Not Renamed"));
    }

    @Test
    void regenchestAtAStoneOrWithAWordForTimeAnswersTheMistake() throws Exception {
        start(YAML);
        host.set(0, 64, 2, Material.STONE);
        type(0, 64, 2, "/cr regenchest 3");
        // A target that is not a chest is rejected, and nothing is registered.
        assertSaid(steve, "That's not a chest!");
        assertTrue(plugin.getRegeneration().getChests().isEmpty());
        chest(0, 64, 2, new ItemStack(Material.BREAD, 3));
        type(0, 64, 2, "/cr regenchest soon");
        // A non-numeric time is not an error: the chest is still registered with the default of 5.
        assertSaid(steve, "You have entered an incorrect integer defaulting to " + ChatColor.DARK_RED + "5");
        assertEquals(5, plugin.getRegeneration().getChests().get(0).getRegenTime());
    }

    @Test
    void regenchestAllRegistersEveryFilledChestOfTheWorldsRegions() throws Exception {
        start(YAML);
        host.type(steve, "/cr regenchest all 5");
        assertSaid(steve, "No acceptable chests found!");
        chest(0, 64, 2, new ItemStack(Material.BREAD, 3));
        chest(-600, 70, 900, new ItemStack(Material.APPLE, 1));
        // This chest is empty, and the scan only takes filled chests, which is why two chests are
        // registered below, not three.
        host.set(5, 64, 5, Material.CHEST);
        host.type(steve, "/cr regenchest all 5");
        assertEquals(2, plugin.getRegeneration().getChests().size());
        // The far chest is found too, so the scan is not limited to the area around the player.
        assertSaid(steve, "Chest found at: X:-600 Y: 70.0 Z: 900.0 !");
        assertTrue(file("chests.yml").contains("world:-600:70:900"));
        chest(9, 64, 9, new ItemStack(Material.APPLE, 1));
        // This player joins without op and holds only ChestRegen.regen, which is not enough for
        // the all form.
        Player alex = host.join("Alex", false, "ChestRegen.regen");
        host.type(alex, "/cr regenchest all");
        assertSaid(alex, "You do not have permission!");
        assertEquals(2, plugin.getRegeneration().getChests().size());
        host.type(steve, "/cr regenchest all");
        // With no minutes given, the all form falls back to the default time. The third chest
        // registered is the one at 9, 64, 9.
        assertEquals(5, plugin.getRegeneration().getChests().get(2).getRegenTime());
    }

    @Test
    void perplayerSetsAPerPlayerLootChest() throws Exception {
        start(YAML);
        chest(0, 64, 2, new ItemStack(Material.BREAD, 3));
        type(0, 64, 2, "/cr perplayer 2");
        assertSaid(steve, "minute(s) and per-player loot.");
        // perplayer takes the same minutes argument as regenchest and also flags the chest for
        // per-player loot.
        assertTrue(plugin.getRegeneration().getChests().get(0).perPlayerLoot());
        assertEquals(2, plugin.getRegeneration().getChests().get(0).getRegenTime());
    }

    @Test
    void regenRefillsADoubleChestLookedAtFromEitherHalf() throws Exception {
        start(YAML);
        chest(0, 64, 2, new ItemStack(Material.BREAD, 3));
        host.set(1, 64, 2, Material.CHEST);
        type(0, 64, 2, "/cr regenchest 5");
        // Empties the first half directly in the world without firing any event, so only a regen
        // can bring the bread back.
        host.world().getBlockAt(0, 64, 2).getSlots()[0] = null;
        // Targets the other half of the double chest, which must resolve to the registered chest.
        type(1, 64, 2, "/cr regen");
        assertSaid(steve, "RegenChest regenerated!");
        assertEquals(new ItemStack(Material.BREAD, 3), contents(0, 64, 2)[0]);
        host.set(-2, 64, 0, Material.STONE);
        type(-2, 64, 0, "/cr regen");
        assertSaid(steve, "That's not a Chest!");
    }

    @Test
    void regenallRefillsEveryRegenChest() throws Exception {
        start(YAML);
        chest(0, 64, 2, new ItemStack(Material.BREAD, 3));
        chest(3, 64, 3, new ItemStack(Material.APPLE, 2));
        type(0, 64, 2, "/cr regenchest 5");
        type(3, 64, 3, "/cr regenchest 5");
        host.world().getBlockAt(0, 64, 2).getSlots()[0] = null;
        host.world().getBlockAt(3, 64, 3).getSlots()[0] = null;
        host.type(steve, "/cr regenall");
        assertSaid(steve, "All RegenChests Regenerated!");
        assertEquals(new ItemStack(Material.BREAD, 3), contents(0, 64, 2)[0]);
        assertEquals(new ItemStack(Material.APPLE, 2), contents(3, 64, 3)[0]);
    }

    @Test
    void infdispenserNeverRunsOutAndGuardsItsInventoryAndBlock() throws Exception {
        start(YAML);
        host.set(0, 64, 2, Material.DISPENSER);
        host.put(0, 64, 2, new ItemStack(Material.ARROW, 5));
        type(0, 64, 2, "/cr infdispenser");
        assertSaid(steve, "You have succesfully set an Infinite Dispenser!");
        assertTrue(file("dispensers.yml").contains("world:0:64:2"));
        // Firing gives out one arrow while slot 0 still holds all five afterwards, so the
        // dispenser's stock is restored.
        assertEquals(new ItemStack(Material.ARROW, 1), host.fire(0, 64, 2));
        assertEquals(new ItemStack(Material.ARROW, 5), contents(0, 64, 2)[0]);
        Player alex = host.join("Alex", false);
        // A null result means the inventory did not open for the player without op.
        assertNull(host.click(alex, 0, 64, 2, false));
        assertSaid(alex, "You may not open this infinite dispenser!");
        assertFalse(host.breakBlock(alex, 0, 64, 2));
        assertSaid(alex, "You do not have permission to destroy this dispenser");
        // The op can still open the dispenser, so the lock applies only to players without the
        // right.
        assertNotNull(host.click(steve, 0, 64, 2, false));
    }

    @Test
    void chestpackListsThePacksAndARegenChestRefillsFromOne() throws Exception {
        start(YAML);
        host.type(steve, "/cr chestpack");
        // Both packs are listed, space-separated and in this order.
        assertSaid(steve, "Available ChestPacks: " + ChatColor.DARK_GREEN + "Food Weapons ");
        chest(0, 64, 2, new ItemStack(Material.DIAMOND, 1));
        type(0, 64, 2, "/cr regenchest 5");
        type(0, 64, 2, "/cr chestpack Food");
        assertSaid(steve, "Successfully set RegenChest to use 'Food' chestpack!");
        type(0, 64, 2, "/cr regen");
        ItemStack[] slots = contents(0, 64, 2);
        int stacks = 0;
        for (ItemStack s : slots) {
            if (s != null) {
                stacks++;
                // Pack refills are random, so each stack only has to be one of the pack's foods,
                // and the count is checked as a range.
                assertTrue(s.getType() == Material.BREAD || s.getType() == Material.COOKED_BEEF || s.getType() == Material.APPLE, s.toString());
            }
        }
        assertTrue(stacks >= 3 && stacks <= 7, "stacks: " + stacks);
        // Refilling from a pack leaves the chest's own stored items unchanged.
        assertEquals(new ItemStack(Material.DIAMOND, 1), plugin.getRegeneration().getChests().get(0).getItems()[0]);
        type(0, 64, 2, "/cr chestpack Tools");
        assertSaid(steve, "ChestPack does not exist!");
    }

    @Test
    void infoShowsCountsAndTheLastChestRegenerated() throws Exception {
        start(YAML);
        chest(0, 64, 2, new ItemStack(Material.BREAD, 3));
        type(0, 64, 2, "/cr perplayer 5");
        chest(3, 64, 3, new ItemStack(Material.APPLE, 2));
        type(3, 64, 3, "/cr regenchest 5");
        type(3, 64, 3, "/cr regen");
        host.type(steve, "/cr info");
        // Reads only the last message, which holds the whole info reply as one multi-line string.
        String info = steve.getMessages().get(steve.getMessages().size() - 1);
        assertTrue(info.contains("Version: " + ChatColor.GRAY + "1.0 - " + ChatColor.GREEN + "Up to date!"), info);
        assertTrue(info.contains("RegenChests Loaded: " + ChatColor.GRAY + "1\n"), info);
        // The per-player chest is counted apart from the plain regen chest, so each count is 1.
        assertTrue(info.contains("Per-Player Chests Loaded: " + ChatColor.GRAY + "1\n"), info);
        assertTrue(info.contains("World:world X:3 Y:64 Z:3"), info);
        // The /cr regen typed earlier sets the reason shown for the last chest regenerated.
        assertTrue(info.contains("Regen reason: " + ChatColor.GRAY + "Player used /regen"), info);
    }

    @Test
    void reloadRestartsFromTheConfigAndShowsChangesInGreen() throws Exception {
        start(YAML);
        File config = new File(FOLDER, "plugins/ChestRegen/config.yml");
        // Edits the saved config on disk while the server runs, so reload has to re-read the file.
        Files.writeString(config.toPath(), file("config.yml").replace("Default_RegenTime: 5", "Default_RegenTime: 10"));
        host.type(steve, "/cr reload");
        // A changed value is shown in green and an unchanged one in gray.
        assertSaid(steve, ChatColor.GREEN + "Default Regen Time: 10\n");
        assertSaid(steve, ChatColor.GRAY + "Exact Time: false\n");
        assertEquals(10, plugin.getDefaultTime());
        int[] runs = { 0 };
        // Registers a timer owned by another plugin. One tick after the reload it must still have
        // run once, so reload leaves other plugins' tasks alone.
        host.server.getScheduler().runTaskTimer(new JavaPlugin() {
        }, () -> runs[0]++, 1, 1);
        host.type(steve, "/cr reload");
        host.tick(1);
        assertEquals(1, runs[0]);
        Player alex = host.join("Alex", false);
        host.type(alex, "/cr reload");
        assertSaid(alex, "You do not have permission!");
    }
}
