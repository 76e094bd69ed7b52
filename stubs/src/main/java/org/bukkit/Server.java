// Stand-in for the game server's API: the server, which holds the worlds, the scheduler, the plug-ins and
// their commands. Its folder holds the plug-ins' data and one folder per world.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final File folder;
    private final Map<String, World> worlds = new LinkedHashMap<String, World>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
    private boolean running = true;

    /** A server in the given folder, with the world "world". */
    public Server(File folder) {
        this.folder = folder;
        createWorld(WorldCreator.name("world"));
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public World createWorld(WorldCreator creator) {
        World w = worlds.get(creator.name());
        if (w == null) {
            w = new World(creator.name(), new File(folder, creator.name()));
            worlds.put(creator.name(), w);
        }
        return w;
    }

    /**
     * The owner is dropped here, where Bukkit keeps it as the inventory's holder.
     */
    public Inventory createInventory(InventoryHolder owner, int size) {
        return new Inventory(new ItemStack[size]);
    }

    public File getWorldContainer() {
        return folder;
    }

    public List<JavaPlugin> getPlugins() {
        return plugins;
    }

    public boolean isRunning() {
        return running;
    }

    /** Disables the plug-ins, last loaded first, stops the server and saves its worlds. */
    public void shutdown() {
        running = false;
        for (int i = plugins.size() - 1; i >= 0; i--) {
            pluginManager.disablePlugin(plugins.get(i));
        }
        for (World w : worlds.values()) {
            w.save();
        }
    }

    /** Runs a typed command ("cr regen"); when its executor answers false the usage is sent. */
    public void dispatchCommand(CommandSender sender, String line) {
        // Arguments are split on spaces only, with no quoting.
        String[] words = line.trim().split(" +");
        String label = words[0];
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        for (JavaPlugin p : plugins) {
            PluginCommand c = p.isEnabled() ? p.getCommand(label) : null;
            if (c != null) {
                if (c.getExecutor() == null || !c.getExecutor().onCommand(sender, c, label, args)) {
                    sender.sendMessage(c.getUsage().replace("<command>", label));
                }
                return;
            }
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
    }
}
