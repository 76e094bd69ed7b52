package me.MeldeMex.ChestRegen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Comparator;
import java.util.stream.Stream;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;

import standin.StandIn;

/**
 * Runs the plug-in on the stand-in server, in the tests' working folder, as the server's console does.
 */
abstract class ServerTest {
    static final String YAML = "Use_MySQL: false\n";
    /** The MariaDB on this machine: the plug-in's default host, port, user and database, no password. */
    static final String MYSQL = "Use_MySQL: true\nMySQL:\n  Password: ''\n";
    static final File FOLDER = new File(System.getProperty("user.dir"));

    StandIn host;
    ChestRegen plugin;
    Player steve;

    /** A clean server folder whose config.yml holds the given YAML, then the server starts. */
    void start(String config) throws Exception {
        // Both folders are wiped, so one test's config, chests.yml or region files never reach the
        // next.
        for (String dir : new String[] { "plugins", "world" }) {
            Path p = new File(FOLDER, dir).toPath();
            if (Files.exists(p)) {
                try (Stream<Path> walk = Files.walk(p)) {
                    // Reverse order puts each file ahead of the folder holding it, because a
                    // folder that still has entries is not deleted.
                    walk.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
                }
            }
        }
        writeConfig(config);
        restart();
    }

    /** Stops a running server and starts a new one in the same folder; Steve joins as op. */
    void restart() throws Exception {
        // Only one server runs in FOLDER at a time, and the new one reads what the old one left
        // there.
        stop();
        host = new StandIn(FOLDER);
        plugin = (ChestRegen) host.load(getClass().getClassLoader());
        steve = host.join("Steve", true);
    }

    @AfterEach
    void stop() {
        // This is reached before the first start with no host, and again after a test has already
        // stopped the server. Both checks keep it from stopping twice or hitting null.
        if (host != null && host.server.isRunning()) {
            host.stop();
        }
    }

    static void writeConfig(String config) throws IOException {
        File file = new File(FOLDER, "plugins/ChestRegen/config.yml");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), config);
    }

    static String file(String name) throws IOException {
        return Files.readString(new File(FOLDER, "plugins/ChestRegen/" + name).toPath());
    }

    /** A chest at x, y, z holding the items. */
    void chest(int x, int y, int z, ItemStack... items) {
        host.set(x, y, z, Material.CHEST);
        host.put(x, y, z, items);
    }

    /** Steve looks at the block and types the command. */
    void type(int x, int y, int z, String command) {
        steve.lookAt(x, y, z);
        host.type(steve, command);
    }

    ItemStack[] contents(int x, int y, int z) {
        // Only the array is copied, so the stacks are still shared with the chest.
        return host.world().getBlockAt(x, y, z).getSlots().clone();
    }

    static void assertSaid(Player p, String text) {
        assertTrue(p.getMessages().stream().anyMatch(m -> m.contains(text)), () -> p.getName() + " was not sent '" + text + "' but " + p.getMessages());
    }

    /** Moves the chest's last regen back by the given milliseconds, as if that time had passed. */
    static void age(RegenChest chest, long ms) throws ReflectiveOperationException {
        // The private field is set by name, so renaming lastRegenTime breaks this only at run
        // time. age(chest, 5000) makes the last regen five seconds ago.
        Field f = RegenChest.class.getDeclaredField("lastRegenTime");
        f.setAccessible(true);
        f.setLong(chest, System.currentTimeMillis() - ms);
    }

    /** What the action printed on the console. */
    static String out(ThrowingRunnable action) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            action.run();
        } finally {
            System.setOut(old);
        }
        return bytes.toString();
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }

    /** The MariaDB the plug-in uses. */
    static Connection connect() throws SQLException {
        // This database and empty password match MYSQL's Password ''.
        return DriverManager.getConnection("jdbc:mysql://localhost:3306/chest_regen", "root", "");
    }

    static void sql(String... statements) throws SQLException {
        try (Connection c = connect(); Statement s = c.createStatement()) {
            for (String q : statements) {
                s.execute(q);
            }
        }
    }

    static int count(String query) throws SQLException {
        try (Connection c = connect(); Statement s = c.createStatement(); java.sql.ResultSet rs = s.executeQuery(query)) {
            // The query must give at least one row.
            rs.next();
            return rs.getInt(1);
        }
    }

    static void dropTables() throws SQLException {
        // Dropping the three tables makes the next start create them again.
        sql("DROP TABLE IF EXISTS chest", "DROP TABLE IF EXISTS item", "DROP TABLE IF EXISTS player_chest_interaction");
    }
}
