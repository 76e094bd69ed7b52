// Stand-in for the game server: the host that loads plug-ins into the stand-in API's Server and acts for
// the world and its players. Tests call these host actions directly; main() reads them as console lines
// while the server ticks 20 times a second in its folder (the working directory).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class StandIn {
    static final String USAGE = "Lines: join <player> [op|<perm>,<perm>...] | set <x> <y> <z> <material> | "
            + "put <x> <y> <z> <material|id>[:<damage>] [amount] [name...] | look <player> <x> <y> <z> | "
            + "type <player> /<command> | click <player> <x> <y> <z> [sneak] | take <player> | "
            + "break <player> <x> <y> <z> | explode <x> <y> <z> | fire <x> <y> <z> | quit <player> | "
            + "show <x> <y> <z> | show <player> | wait <seconds> | stop";
    public final Server server;
    private final Map<String, Player> players = new LinkedHashMap<String, Player>();
    private final Map<Player, Inventory> opened = new HashMap<Player, Inventory>();

    public StandIn(File folder) {
        server = new Server(folder);
        Bukkit.setServer(server);
    }

    public World world() {
        return server.getWorld("world");
    }

    /** Loads the plug-in whose plugin.yml the class loader holds, and enables it. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        PluginDescriptionFile d;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            d = new PluginDescriptionFile(in);
        }
        JavaPlugin p = (JavaPlugin) Class.forName(d.getMain(), true, loader).getDeclaredConstructor().newInstance();
        p.init(server, d, new File(server.getWorldContainer(), "plugins/" + d.getName()));
        server.getPlugins().add(p);
        System.out.println("Enabling " + d.getName() + " v" + d.getVersion());
        server.getPluginManager().enablePlugin(p);
        return p;
    }

    /** A player joins at 0.5 64 0.5 in "world", facing south. */
    public Player join(String name, boolean op, String... permissions) {
        Player p = new Player(name, world(), op, Arrays.asList(permissions), 0.5, 64, 0.5);
        players.put(name, p);
        System.out.println(name + " joined" + (op ? " as op" : ""));
        return p;
    }

    public Player player(String name) {
        Player p = players.get(name);
        if (p == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return p;
    }

    public Block set(int x, int y, int z, Material type) {
        Block b = world().getBlockAt(x, y, z);
        b.setType(type);
        return b;
    }

    /** Puts items into the chest or dispenser at x, y, z. */
    public void put(int x, int y, int z, ItemStack... items) {
        new Inventory(slots(x, y, z)).addItem(items);
    }

    public void type(Player p, String line) {
        System.out.println(p.getName() + " issued server command: " + line);
        server.dispatchCommand(p, line.startsWith("/") ? line.substring(1) : line);
    }

    /** A right-click; when nothing cancelled it, a chest or dispenser opens and is shown on the console. */
    public Inventory click(Player p, int x, int y, int z, boolean sneak) {
        Block b = world().getBlockAt(x, y, z);
        opened.remove(p);
        p.setSneaking(sneak);
        PlayerInteractEvent e = new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, b);
        server.getPluginManager().callEvent(e);
        p.setSneaking(false);
        if (e.isCancelled() || !(b.getState() instanceof InventoryHolder)) {
            return null;
        }
        // The game server also fires InventoryOpenEvent before a container opens, and cancelling
        // that event stops the opening; no such event is called here.
        Inventory inv = ((InventoryHolder) b.getState()).getInventory();
        opened.put(p, inv);
        System.out.println(p.getName() + " opened " + b.getType() + " " + describe(inv));
        return inv;
    }

    /** The player takes all the items of what they opened last, as far as their inventory holds them. */
    public void take(Player p) {
        Inventory inv = opened.get(p);
        for (int i = 0; inv != null && i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (item != null) {
                inv.setItem(i, p.getInventory().addItem(item).get(0));
            }
        }
    }

    /** Breaks a block; it becomes air unless the event was cancelled. */
    public boolean breakBlock(Player p, int x, int y, int z) {
        Block b = world().getBlockAt(x, y, z);
        BlockBreakEvent e = new BlockBreakEvent(b, p);
        server.getPluginManager().callEvent(e);
        if (!e.isCancelled()) {
            // The block only turns to air; unlike in the game, nothing drops from it.
            b.setType(Material.AIR);
        }
        return !e.isCancelled();
    }

    /** An explosion at x, y, z: the blocks within 2 that the event leaves in its list become air. */
    public void explode(int x, int y, int z) {
        List<Block> blocks = new ArrayList<Block>();
        // Every non-air block of the 5 by 5 by 5 cube around the centre goes into the list, while
        // the game picks blocks by rays that blast resistance weakens, partly at random.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    Block b = world().getBlockAt(x + dx, y + dy, z + dz);
                    if (b.getType() != Material.AIR) {
                        blocks.add(b);
                    }
                }
            }
        }
        EntityExplodeEvent e = new EntityExplodeEvent(blocks);
        server.getPluginManager().callEvent(e);
        for (Block b : e.blockList()) {
            b.setType(Material.AIR);
        }
    }

    /** A dispenser fires: one item of its first filled slot leaves it, then BlockDispenseEvent. */
    public ItemStack fire(int x, int y, int z) {
        Inventory inv = new Inventory(slots(x, y, z));
        // The first filled slot is always the one used, while a dispenser in the game takes a
        // random filled slot.
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (item != null) {
                ItemStack out = item.clone();
                out.setAmount(1);
                item.setAmount(item.getAmount() - 1);
                inv.setItem(i, item.getAmount() == 0 ? null : item);
                // The event comes after the item has already left the slot, and its outcome is not
                // read; the game puts the item back when the event is cancelled.
                server.getPluginManager().callEvent(new BlockDispenseEvent(world().getBlockAt(x, y, z), out));
                return out;
            }
        }
        return null;
    }

    public void quit(Player p) {
        server.getPluginManager().callEvent(new PlayerQuitEvent(p));
        players.remove(p.getName());
        opened.remove(p);
        System.out.println(p.getName() + " left");
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.getScheduler().tick();
        }
    }

    /** Disables the plug-ins, so they save. */
    public void stop() {
        server.shutdown();
    }

    private ItemStack[] slots(int x, int y, int z) {
        ItemStack[] slots = world().getBlockAt(x, y, z).getSlots();
        if (slots == null) {
            throw new IllegalArgumentException("no chest or dispenser at " + x + " " + y + " " + z);
        }
        return slots;
    }

    public static String describe(Inventory inv) {
        StringBuilder s = new StringBuilder("[");
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (item != null) {
                s.append(s.length() > 1 ? ", " : "").append(i).append(": ").append(item);
            }
        }
        return s.append("]").toString();
    }

    /** One console line: a host action. */
    void run(String line) {
        String[] w = line.trim().split(" +");
        try {
            if (w[0].isEmpty() || w[0].startsWith("#")) {
                return;
            } else if (w[0].equals("join")) {
                boolean op = w.length > 2 && w[2].equals("op");
                join(w[1], op, w.length > 2 && !op ? w[2].split(",") : new String[0]);
            } else if (w[0].equals("set")) {
                set(num(w[1]), num(w[2]), num(w[3]), Material.valueOf(w[4].toUpperCase()));
            } else if (w[0].equals("put")) {
                put(num(w[1]), num(w[2]), num(w[3]), item(w));
            } else if (w[0].equals("look")) {
                player(w[1]).lookAt(num(w[2]), num(w[3]), num(w[4]));
            } else if (w[0].equals("type")) {
                type(player(w[1]), line.trim().split(" +", 3)[2]);
            } else if (w[0].equals("click")) {
                click(player(w[1]), num(w[2]), num(w[3]), num(w[4]), w.length > 5 && w[5].equals("sneak"));
            } else if (w[0].equals("take")) {
                take(player(w[1]));
            } else if (w[0].equals("break")) {
                System.out.println(breakBlock(player(w[1]), num(w[2]), num(w[3]), num(w[4])) ? "broken" : "not broken");
            } else if (w[0].equals("explode")) {
                explode(num(w[1]), num(w[2]), num(w[3]));
            } else if (w[0].equals("fire")) {
                System.out.println("fired " + fire(num(w[1]), num(w[2]), num(w[3])));
            } else if (w[0].equals("quit")) {
                quit(player(w[1]));
            } else if (w[0].equals("show") && w.length == 2) {
                System.out.println(w[1] + " holds " + describe(player(w[1]).getInventory()));
            } else if (w[0].equals("show")) {
                Block b = world().getBlockAt(num(w[1]), num(w[2]), num(w[3]));
                System.out.println(b.getType() + " " + (b.getSlots() == null ? "" : describe(new Inventory(b.getSlots()))));
            } else if (w[0].equals("stop")) {
                stop();
            } else {
                System.out.println(USAGE);
            }
        } catch (RuntimeException e) {
            System.out.println("Cannot do '" + line + "': " + e + "\n" + USAGE);
        }
    }

    private static int num(String s) {
        return Integer.parseInt(s);
    }

    /** put's item: a material name or legacy id, an optional :damage, an optional amount, then a display name. */
    private static ItemStack item(String[] w) {
        String[] type = w[4].split(":");
        int id = type[0].matches("\\d+") ? num(type[0]) : Material.valueOf(type[0].toUpperCase()).getId();
        short damage = type.length > 1 ? Short.parseShort(type[1]) : 0;
        ItemStack item = new ItemStack(id, w.length > 5 ? num(w[5]) : 1, damage, (byte) 0);
        if (w.length > 6) {
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(String.join(" ", Arrays.copyOfRange(w, 6, w.length)));
            item.setItemMeta(meta);
        }
        return item;
    }

    /** Starts the server in the working directory with the given plug-in jars, and reads console lines. */
    public static void main(String[] args) throws Exception {
        StandIn host = new StandIn(new File(System.getProperty("user.dir")));
        for (String jar : args) {
            // Only the jars named on the command line are loaded, while the game server loads each
            // jar in its plugins folder.
            host.load(new URLClassLoader(new URL[] { new File(jar).toURI().toURL() }, StandIn.class.getClassLoader()));
        }
        System.out.println("Server ready. " + USAGE);
        final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        Thread reader = new Thread() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        if (line.trim().matches("wait \\d+(\\.\\d+)?")) {
                            Thread.sleep((long) (Double.parseDouble(line.trim().substring(5)) * 1000));
                        } else {
                            lines.put(line);
                        }
                    }
                    lines.put("stop");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (host.server.isRunning()) {
            for (String line = lines.poll(); line != null && host.server.isRunning(); line = lines.poll()) {
                host.run(line);
            }
            host.tick(1);
            next += 50000000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                Thread.sleep(sleep / 1000000, (int) (sleep % 1000000));
            }
        }
        System.out.println("Server stopped");
    }
}
