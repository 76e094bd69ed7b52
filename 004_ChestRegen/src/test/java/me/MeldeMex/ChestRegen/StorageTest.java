/*
 * Checks that a chest's settings and items survive a restart of the test server, once stored in
 * chests.yml and once in MySQL, and that the ymlToSQL setting copies chests from chests.yml into
 * the tables. Each test places a chest at 0, 64, 2, fills its slots directly, sets it up with
 * typed commands, restarts or stops the server and then reads the chest back through the plugin's
 * regeneration lookup or counts table rows. Tests that count rows drop the tables first, so rows
 * from earlier runs don't affect the counts.
 */
package me.MeldeMex.ChestRegen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

/** chests.yml and MySQL across a restart. */
class StorageTest extends ServerTest {

    /** A chest holding two equal stacks, then an empty slot and a third stack. */
    ItemStack[] twoEqualStacks() {
        // There are 27 slots, as a chest block gets, so the arrays can be compared whole. Slots 0
        // and 1 hold equal stacks to check that they come back as two stacks, and slot 2 stays
        // null to check that the gap is kept.
        ItemStack[] items = new ItemStack[27];
        items[0] = new ItemStack(Material.BREAD, 3);
        items[1] = new ItemStack(Material.BREAD, 3);
        items[3] = new ItemStack(Material.APPLE, 1);
        return items;
    }

    void chestWith(ItemStack[] items) {
        host.set(0, 64, 2, Material.CHEST);
        // Copies into the slot array the block shares with its world, so the chest holds the items
        // without going through an inventory. The array passed in must have at most 27 entries.
        System.arraycopy(items, 0, host.world().getBlockAt(0, 64, 2).getSlots(), 0, items.length);
    }

    RegenChest loaded() {
        // Gives null when the plugin holds no chest at 0, 64, 2, which the first test expects once
        // the block has become stone.
        return plugin.getRegeneration().getChest(host.world().getBlockAt(0, 64, 2).getLocation());
    }

    @Test
    void yamlKeepsEveryChestFieldAndItsItemsAcrossARestart() throws Exception {
        start(YAML);
        ItemStack[] items = new ItemStack[27];
        items[0] = new ItemStack(Material.DIAMOND_SWORD, 1);
        // The unsafe call skips the level and item checks. The other slots cover a display name,
        // book meta, a stored enchantment, a raw id with a damage value, and two equal stacks.
        items[0].addUnsafeEnchantments(Collections.singletonMap(Enchantment.DAMAGE_ALL, 3));
        ItemMeta named = items[0].getItemMeta();
        named.setDisplayName("Excalibur");
        items[0].setItemMeta(named);
        items[1] = new ItemStack(Material.WRITTEN_BOOK, 1);
        BookMeta book = (BookMeta) items[1].getItemMeta();
        book.setTitle("Rules");
        book.setAuthor("Steve");
        book.setPages(Arrays.asList("Take what you need", "Come back later"));
        items[1].setItemMeta(book);
        items[2] = new ItemStack(Material.ENCHANTED_BOOK, 1);
        EnchantmentStorageMeta stored = (EnchantmentStorageMeta) items[2].getItemMeta();
        stored.addStoredEnchant(Enchantment.SILK_TOUCH, 1, true);
        items[2].setItemMeta(stored);
        // Built from the numeric id and a damage value, so that data value must also survive the
        // round trip.
        items[3] = new ItemStack(373, 1, (short) 16421, (byte) 0);
        items[4] = new ItemStack(Material.BREAD, 3);
        items[5] = new ItemStack(Material.BREAD, 3);
        chestWith(items);
        type(0, 64, 2, "/cr perplayer 7");
        type(0, 64, 2, "/cr chestpack Food");
        // Set on the live chest rather than by a command, so the restart must save this record for
        // the lookup below to see 1234.
        loaded().setPlayer("Alex", 1234L);
        restart();
        RegenChest c = loaded();
        assertArrayEquals(items, c.getItems());
        assertEquals(7, c.getRegenTime());
        assertTrue(c.perPlayerLoot());
        assertEquals("Food", c.getChestpack());
        assertEquals(1234L, (long) c.getPlayer("Alex"));
        // The book's page text must be found in Books.yml after the restart.
        assertTrue(file("Books.yml").contains("Take what you need"));
        // Turning the chest into stone and restarting checks that the block stays stone and the
        // plugin no longer holds a chest there.
        host.set(0, 64, 2, Material.STONE);
        restart();
        assertEquals(Material.STONE, host.world().getBlockAt(0, 64, 2).getType());
        assertNull(loaded());
    }

    @Test
    void mySqlSavesLoadsAndRemovesChests() throws Exception {
        dropTables();
        start(MYSQL);
        chestWith(twoEqualStacks());
        type(0, 64, 2, "/cr regenchest 4");
        restart();
        assertEquals(1, count("SELECT COUNT(*) FROM chest WHERE regenTime = 4"));
        // 27 rows for a chest with only 3 filled slots means every slot, including the empty ones,
        // gets a row.
        assertEquals(27, count("SELECT COUNT(*) FROM item"));
        assertArrayEquals(twoEqualStacks(), loaded().getItems());
        host.breakBlock(steve, 0, 64, 2);
        // The stop comes after the break, so the counts below see the rows as they are after
        // shutdown, and both must be zero.
        host.stop();
        assertEquals(0, count("SELECT COUNT(*) FROM chest"));
        assertEquals(0, count("SELECT COUNT(*) FROM item"));
    }

    @Test
    void ymlToSqlWritesTheChestsOfChestsYmlToTheTables() throws Exception {
        dropTables();
        start(YAML);
        chestWith(twoEqualStacks());
        type(0, 64, 2, "/cr regenchest 4");
        host.stop();
        // MySQL is switched off but ymlToSQL is on, so the next start must take the chest from
        // chests.yml and write it into the tables.
        writeConfig("Use_MySQL: false\nymlToSQL: true\nMySQL:\n  Password: ''\n");
        restart();
        host.stop();
        assertEquals(1, count("SELECT COUNT(*) FROM chest WHERE x = 0 AND y = 64 AND z = 2 AND regenTime = 4"));
        assertEquals(27, count("SELECT COUNT(*) FROM item"));
    }
}
