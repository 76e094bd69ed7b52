/*
 * Covers the plugin's startup and shutdown. With YAML storage it checks the default files and
 * chest packs; with MySQL it checks table creation. It also checks that enabling stops early when
 * MySQL cannot be reached, the update check against a local web server, creating the database, and
 * what disable does. The MySQL tests expect a local server that accepts the plugin's default
 * credentials.
 */
package me.MeldeMex.ChestRegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import me.MeldeMex.ChestRegen.Util.Updater;

import com.sun.net.httpserver.HttpServer;

/** Start, update check, createDatabase and disable. */
class StartTest extends ServerTest {

    @Test
    void startWithYamlStorageWritesConfigLoadsPacksAndSetsUpCr() throws Exception {
        start(YAML);
        assertTrue(file("config.yml").contains("Default_RegenTime: 5"));
        assertTrue(file("config.yml").contains("Use_MySQL: false"));
        // The default ChestPacks.yml holds two packs.
        assertEquals(2, plugin.getIP().getItemPacks().size());
        assertTrue(file("ChestPacks.yml").contains("Packs:"));
        host.type(steve, "/cr");
        assertSaid(steve, "/cr regenchest");
    }

    @Test
    void startWithMySqlCreatesTheTables() throws Exception {
        // Dropping the tables first makes the plugin create them on start, so the empty counts
        // show it did.
        dropTables();
        start(MYSQL);
        assertTrue(plugin.database);
        assertEquals(0, count("SELECT COUNT(*) FROM chest"));
        assertEquals(0, count("SELECT COUNT(*) FROM item"));
        assertEquals(0, count("SELECT COUNT(*) FROM player_chest_interaction"));
    }

    @Test
    void unreachableMySqlLogsSevereAndStopsEnabling() throws Exception {
        List<LogRecord> severe = new ArrayList<>();
        Handler h = new Handler() {
            public void publish(LogRecord r) {
                if (r.getLevel() == Level.SEVERE) {
                    severe.add(r);
                }
            }

            public void flush() {
            }

            public void close() {
            }
        };
        // Collects SEVERE records from the named logger during start; the handler is removed in
        // finally so later tests are unaffected.
        Logger.getLogger("Minecraft").addHandler(h);
        try {
            start(MYSQL + "  Port: '1'\n");
        } finally {
            Logger.getLogger("Minecraft").removeHandler(h);
        }
        assertTrue(severe.get(0).getMessage().startsWith("Failed to connect to MySQL server with credentials 'root@localhost'"));
        // Enabling stopped before the regeneration manager was created.
        assertNull(plugin.getRegeneration());
        host.type(steve, "/cr");
        // /cr produces only the "/cr help" line and no help list, because enabling stopped early.
        assertEquals("/cr help", steve.getMessages().get(0));
    }

    @Test
    void updateCheckReadsTheVersionPageAndInfoShowsTheUpdate() throws Exception {
        String[] version = { "9.9.9" };
        // Port 0 picks a free port on the loopback address.
        HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        web.createContext("/", exchange -> {
            // The page carries a version cell and a download link, and the updater reads the
            // version from it.
            byte[] page = ("<tr><td class=\"version\">" + version[0] + "</td></tr>\n"
                    + "<a href=\"resources/chestregen.4921/download?version=123456\">Download</a>\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream o = exchange.getResponseBody()) {
                o.write(page);
            }
        });
        web.start();
        // Routing http and https through the local server as a proxy makes the update check read
        // this page.
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", "" + web.getAddress().getPort());
        System.setProperty("https.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("https.proxyPort", "" + web.getAddress().getPort());
        try {
            String out = out(() -> start(YAML + "checkForUpdate: true\n"));
            assertTrue(out.contains("Plugin outdated. New version: 9.9.9"), out);
            host.type(steve, "/cr info");
            assertSaid(steve, "Update Available -" + ChatColor.DARK_RED + "9.9.9");
            // download is private, so it is invoked through reflection, and the server must still
            // be running afterwards.
            Method download = Updater.class.getDeclaredMethod("download");
            download.setAccessible(true);
            download.invoke(plugin.updater);
            assertTrue(host.server.isRunning());
            // With a lower remote version, no update is reported.
            version[0] = "0.11";
            assertFalse(plugin.updater.updateNeeded(false));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            web.stop(0);
        }
    }

    @Test
    void createDatabaseMakesChestRegen() throws Exception {
        start(YAML);
        // The database is dropped while the plugin runs with YAML storage, and then createDatabase
        // is called directly.
        sql("DROP DATABASE chest_regen");
        plugin.createDatabase("localhost:3306", "root", "");
        assertEquals(1, count("SELECT COUNT(*) FROM information_schema.schemata WHERE schema_name = 'chest_regen'"));
    }

    @Test
    void disableCancelsTasksSavesChestsAndClosesTheConnection() throws Exception {
        dropTables();
        start(MYSQL + "ExactTime: true\n");
        chest(0, 64, 2, new ItemStack(Material.BREAD, 3));
        type(0, 64, 2, "/cr regenchest 0");
        // The time is changed in memory after registering, so a row with regenTime 7 shows the
        // chest was saved on stop.
        plugin.getRegeneration().getChests().get(0).setRegenTime(7);
        host.stop();
        assertEquals(1, count("SELECT COUNT(*) FROM chest WHERE regenTime = 7"));
        assertNull(plugin.getConnection());
        host.world().getBlockAt(0, 64, 2).getSlots()[0] = null;
        // Twenty ticks after stop leave the emptied chest empty, so its regen tasks were
        // cancelled.
        host.tick(20);
        assertNull(contents(0, 64, 2)[0]);
    }
}
