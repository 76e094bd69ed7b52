/*
 * Keeps the server's list of regenerating chests and persists it either to chests.yml in the
 * plugin folder or to three SQL tables (chest, player_chest_interaction, item). The constructor
 * picks the store from the plugin settings, loads the list, then schedules this object as a
 * repeating task. Each run fires a scheduled ChestRegenEvent for every chest whose canRegen
 * returns true. Commands, the block-break handler and the world scan all add to or remove from the
 * same shared list. Removals of chests that have a database id are queued in removedids and
 * deleted at the start of each SQL save.
 */
package me.MeldeMex.ChestRegen;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import me.MeldeMex.ChestRegen.API.ChestRegenEvent;
import me.MeldeMex.ChestRegen.API.RegenCause;
import me.MeldeMex.ChestRegen.Util.SerializableItemStack;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.fusesource.jansi.Ansi;

/**
 * Both the timer task (run) and the block-break listener work on the shared chest list below.
 */
public class Regeneration implements Runnable, Listener
{

    /**
     * Registry of every known regen chest. All lookups walk it linearly, and its order decides the
     * numeric keys written to chests.yml.
     */
    private ArrayList<RegenChest> chests;
    /**
     * Database ids of chests removed since loading. removeChestsSQL deletes their rows from all
     * three tables at the start of every SQL save.
     */
    private ArrayList<Integer> removedids;
    /**
     * Only written and read through setLastChestRegenerated and getLastChestRegenerated in this
     * class.
     */
    private RegenChest lastChestRegenerated;
    private ChestRegen plugin;
    private final String filename = "chests.yml";
    private boolean exactTime;
    /**
     * True when the plugin asks for YAML-to-SQL conversion while not in database mode. Loading
     * then still reads YAML, but saveChests writes to SQL.
     */
    public boolean switchSQL;
    /**
     * Reset to false at the start of allChunks and set to true by setAll when it registers a
     * chest. allChunks uses it to decide whether to save.
     */
    boolean found = false;

    /**
     * The plugin reference must be set before loadChests, which reads plugin.database. Loading
     * comes before scheduling, so the first timer run (delay 0) already sees the loaded chests.
     */
    public Regeneration()
    {
        this.plugin = ChestRegen.getInstance();

        if (plugin.ymlToSQL && !plugin.database)
        {
            this.switchSQL = true;
        } else
        {
            this.switchSQL = false;
        }

        this.exactTime = plugin.exactTime;

        chests = new ArrayList<RegenChest>();
        removedids = new ArrayList<Integer>();

        this.loadChests();

        // run only checks canRegen when the timer fires, so the period bounds how late a regen can
        // be: up to 5 ticks with exactTime, up to 1200 ticks otherwise.
        if (this.exactTime)
        {
            // When using exact time refresh every 5 ticks (for precision)
            plugin.getServer().getScheduler().runTaskTimer(plugin, this, 0L, 5L);
        } else
        {
            // Otherwise, if not using exacttime, refresh every 60 seconds
            plugin.getServer().getScheduler().runTaskTimer(plugin, this, 0L, 60 * 20);

        }
    }

    /**
     * Only chests that carry a database id are queued. YAML chests, and SQL chests not yet saved,
     * need no row deletion.
     */
    public void queueRemove(RegenChest c)
    {
        if (c.getChestId() != null)
        {
            removedids.add(c.getChestId());
        }
    }

    /*
     ************************
     CHEST YML SYSTEM
     ************************
     */
    private FileConfiguration customConfig = null;
    private File customConfigFile = null;

    /**
     * In database mode this delegates to loadChestsSQL and returns. Otherwise each key under
     * "chests" in chests.yml gives one RegenChest, built from its location string, regenTime,
     * perPlayerLoot, items, players and chestPack values.
     */
    public void loadChests()
    {
        if (plugin.database)
        {
            System.out.println("[ChestRegen] - Loading chests from MySQL database...");
            this.loadChestsSQL();
            return;
        }

        // The file handle is created once and reused by saveChests when writing back.
        if (customConfigFile == null)
        {
            customConfigFile = new File(plugin.getDataFolder(), this.filename);
        }
        customConfig = YamlConfiguration.loadConfiguration(customConfigFile);

        // Try to get this config section from the data file, if it's not there this will return null!
        ConfigurationSection chestsConfig = customConfig.getConfigurationSection("chests");

        // A file without a "chests" section, such as a new or empty one, leaves the list empty.
        if (customConfig == null || chestsConfig == null)
        {
            return;
        }

        Set<String> keys = chestsConfig.getKeys(false);

        for (String key : keys)
        {
            // str2loc loads or creates the world named in the string before building the location.
            Location loc = str2loc(chestsConfig.getString(key + ".location"));
            try
            {
                // Probes the world; if getWorld throws, the chest is skipped with a red console
                // message.
                loc.getWorld();
            } catch (Exception e)
            {
                System.out.println(Ansi.ansi().fg(Ansi.Color.RED).bold().toString() + "[ChestRegen] Could not load Chest '" + key + "' : World not loaded" + Ansi.ansi().fg(Ansi.Color.WHITE).boldOff().toString());
                continue;
            }

            Block block = loc.getBlock();

            // Entries whose block no longer holds chest state are dropped. Because saveChests
            // recreates the whole section, they vanish from the file at the next save.
            if (block == null || !(block.getState() instanceof Chest))
            {
                continue;
            }

            Chest ch = (Chest) block.getState();
            int regenTime = chestsConfig.getInt(key + ".regenTime");

            boolean perplayer = false;

            // getBoolean yields false when the key is missing, so older entries default to shared
            // loot.
            try
            {
                perplayer = chestsConfig.getBoolean(key + ".perPlayerLoot");
            } catch (Exception e)
            {

            }

            List<String> serializedItems = chestsConfig.getStringList(key + ".items");

            // The array has one slot per stored string. Strings that fromString cannot turn into a
            // stack become empty (null) slots, which keeps positions aligned with the saved order.
            ItemStack[] items = new ItemStack[serializedItems.size()];

            for (int i = 0; i < serializedItems.size(); i++)
            {
                String si = serializedItems.get(i);
                SerializableItemStack sis = SerializableItemStack.fromString(si);

                if (sis == null)
                {
                    items[i] = null;
                } else
                {
                    items[i] = sis.toItemStack();
                }
            }

            // Each entry is "name timestamp" split on a space. For example, "p1 12345" stores p1 →
            // 12345. Entries lacking the second part or holding a non-number throw inside the try
            // and are skipped.
            List<String> players = chestsConfig.getStringList(key + ".players");
            HashMap<String, Long> storedPlayers = new HashMap<String, Long>();

            for (int i = 0; i < players.size(); i++)
            {
                String[] s = players.get(i).split(" ");
                String playerKey = s[0];
                Long l = 0L;
                try
                {
                    l = Long.parseLong(s[1]);
                } catch (Exception e)
                {
                    continue;
                }

                storedPlayers.put(playerKey, l);
            }
            RegenChest chest = new RegenChest(ch, regenTime, perplayer);

            chest.setPlayers(storedPlayers);

            // The chunk is loaded, with generation allowed by the true argument, before the
            // content is applied to the chest.
            if (!chest.getLocation().getChunk().isLoaded())
            {
                chest.getLocation().getChunk().load(true);
            }

            chest.setChestContent(items);

            // Yields null when the entry has no chestPack key.
            chest.setChestpack(chestsConfig.getString(key + ".chestPack"));

            chests.add(chest);
        }
    }

    /*
     ************************
     CHEST SQL SYSTEM
     ************************
     */
    public void loadChestsSQL()
    {
        // Three statements are prepared once. gi and git are rebound to each chest id in turn. Any
        // SQLException is printed, and the chests added before it stay in the list.
        try
        {
            PreparedStatement gc = plugin.getConnection().prepare("SELECT id, x, y, z, world, regenTime,perPlayer, chestPack FROM chest");
            PreparedStatement gi = plugin.getConnection().prepare("SELECT lastAccess, name FROM player_chest_interaction WHERE chestId = ?");
            PreparedStatement git = plugin.getConnection().prepare("SELECT item FROM item WHERE chestId = ?");

            ResultSet cs = gc.executeQuery();

            while (cs.next())
            {

                int id = cs.getInt("id");
                // Columns 2 to 5 are read by position and match x, y, z, world in the SELECT.
                int x = cs.getInt(2);
                int y = cs.getInt(3);
                int z = cs.getInt(4);

                String world = cs.getString(5);
                // Rebuilds the same "world:x:y:z" string that str2loc parses, so a missing world
                // gets loaded or created here too.
                Location l = this.str2loc(world + ":" + x + ":" + y + ":" + z);
                Block block = l.getBlock();
                int regenTime = cs.getInt(6);
                boolean perPlayer = cs.getBoolean(7);
                String chestPack = cs.getString(8);

                // Rows whose block is no longer a chest are skipped but left in the database.
                if (block != null && (block.getState() instanceof Chest))
                {
                    Chest ch = (Chest) block.getState();
                    RegenChest che = new RegenChest(ch, regenTime, perPlayer);

                    // A null chestPack column leaves the RegenChest's own default in place.
                    if (chestPack != null)
                    {
                        che.setChestpack(chestPack);
                    }

                    // The id marks this chest as stored, so saveChestsSQL updates its row instead
                    // of inserting a new one.
                    che.setChestId(id);

                    gi.setInt(1, id);

                    ResultSet gis = gi.executeQuery();
                    while (gis.next())
                    {
                        Long lastaccess = gis.getLong(1);
                        String name = gis.getString(2);

                        // One row per player who accessed this chest, holding their last access
                        // value.
                        che.setPlayer(name, lastaccess);
                    }

                    git.setInt(1, id);

                    ResultSet gits = git.executeQuery();
                    ArrayList<String> serializedItems = new ArrayList<String>();
                    while (gits.next())
                    {
                        String item = gits.getString(1);
                        serializedItems.add(item);
                    }
                    ItemStack[] items = new ItemStack[serializedItems.size()];

                    // Each row goes to its own slot, in the order the query returns them.
                    for (int h = 0; h < serializedItems.size(); h++)
                    {
                        SerializableItemStack i = SerializableItemStack.fromString(serializedItems.get(h));

                        if (i == null)
                        {
                            items[h] = null;
                        } else
                        {
                            items[h] = i.toItemStack();
                        }
                    }

                    che.setChestContent(items);

                    chests.add(che);
                }
            }
            gc.close();
            gi.close();
            git.close();
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the chest row, then its player rows, then its item rows for each queued id. Any
     * exception is printed and the remaining ids are not processed.
     */
    public void removeChestsSQL()
    {
        try
        {
            PreparedStatement rc = plugin.getConnection().prepare("DELETE FROM chest WHERE id = ?");
            PreparedStatement ri = plugin.getConnection().prepare("DELETE FROM player_chest_interaction WHERE chestId = ?");
            PreparedStatement rit = plugin.getConnection().prepare("DELETE FROM item WHERE chestId = ?");

            for (int i : removedids)
            {
                rc.setInt(1, i);
                ri.setInt(1, i);
                rit.setInt(1, i);

                rc.executeUpdate();
                ri.executeUpdate();
                rit.executeUpdate();
            }

            rc.close();
            ri.close();
            rit.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Upserts every chest. Stored chests get their row updated and their player and item rows
     * deleted and rewritten. New chests are inserted and take the generated id. Returns true only
     * if the whole pass finished without an exception or error.
     */
    public boolean saveChestsSQL()
    {
        try
        {
            // Queued deletions run first, so a removed chest is gone before the remaining chests
            // are written.
            removeChestsSQL();

            PreparedStatement ch = plugin.getConnection().prepare("INSERT INTO chest(x, y, z, world, regenTime, perPlayer, chestPack) VALUES (?, ?, ?, ?, ?, ?, ?)");
            PreparedStatement pl = plugin.getConnection().prepare("INSERT INTO player_chest_interaction(chestId, lastAccess, name) VALUES (?, ?, ?)");
            PreparedStatement its = plugin.getConnection().prepare("INSERT INTO item(chestId, item) VALUES (?, ?)");

            PreparedStatement chu = plugin.getConnection().prepare("UPDATE chest SET x = ?,"
                    + " y = ?, z = ?, world = ?,"
                    + "regenTime = ?, perPlayer = ?, chestPack = ? WHERE id = ?");
            PreparedStatement din = plugin.getConnection().prepare("DELETE FROM player_chest_interaction WHERE chestId = ?");
            PreparedStatement dit = plugin.getConnection().prepare("DELETE FROM item WHERE chestId = ?");

            for (int i = 0; i < chests.size();)
            {
                RegenChest chest = chests.get(i);
                String lastid = null;
                boolean exists = false;

                // An id of -1 marks a chest that has not yet been written to the database.
                if (chest.getChestId() != -1)
                {
                    exists = true;
                    chu.setInt(1, chest.getLocation().getBlockX());
                    chu.setInt(2, chest.getLocation().getBlockY());
                    chu.setInt(3, chest.getLocation().getBlockZ());
                    chu.setString(4, chest.getLocation().getWorld().getName());
                    chu.setInt(5, chest.getRegenTime());
                    chu.setBoolean(6, chest.perPlayerLoot());
                    chu.setString(7, chest.getChestpack());
                    // Where Clause
                    chu.setInt(8, chest.getChestId());

                    // Where statements
                    din.setInt(1, chest.getChestId());

                    dit.setInt(1, chest.getChestId());

                    chu.executeUpdate();

                    // Player and item rows are cleared before being reinserted below; without
                    // this, each save would add duplicate rows.
                    din.executeUpdate();
                    dit.executeUpdate();
                    lastid = "" + chest.getChestId();
                }

                if (!exists)
                {
                    ch.setInt(1, chest.getLocation().getBlockX());
                    ch.setInt(2, chest.getLocation().getBlockY());
                    ch.setInt(3, chest.getLocation().getBlockZ());
                    ch.setString(4, chest.getLocation().getWorld().getName());
                    ch.setInt(5, chest.getRegenTime());
                    ch.setBoolean(6, chest.perPlayerLoot());
                    ch.setString(7, chest.getChestpack());

                    ch.executeUpdate();

                    ResultSet rs = plugin.getConnection().query("select last_insert_id() as last_id from chest");

                    rs.beforeFirst();
                    rs.next();

                    lastid = rs.getString(1);
                    rs.getStatement().close();
                }

                // keySet and values of an unchanged HashMap iterate in the same order, so index h
                // pairs each name with its own timestamp.
                for (int h = 0; h < chest.players.size(); h++)
                {
                    pl.setString(1, lastid);
                    pl.setLong(2, (Long) chest.players.values().toArray()[h]);
                    pl.setString(3, (String) chest.players.keySet().toArray()[h]);

                    pl.executeUpdate();
                }

                ItemStack[] items = chest.getItems();

                for (int h = 0; h < items.length; h++)
                {
                    ItemStack it = items[h];

                    // Null slots are stored as "Empty" so the item rows keep one entry per slot
                    // position.
                    if (it == null)
                    {
                        its.setString(1, lastid);
                        its.setString(2, "Empty");
                    } else
                    {
                        its.setString(1, lastid);
                        its.setString(2, SerializableItemStack.toString(new SerializableItemStack(it)));
                    }
                    its.executeUpdate();
                }

                if (!exists)
                {
                    // Storing the new id makes the next save take the update path instead of
                    // inserting a second row.
                    chest.setChestId(Integer.parseInt(lastid));
                }
                i++;
            }
            chu.close();
            din.close();
            dit.close();
            ch.close();
            pl.close();
            its.close();
            return true;
        } catch (Exception e)
        {
            System.out.println("Exception happened: " + e.getMessage());
            e.printStackTrace();
        } catch (Error e)
        {
            System.out.println("Error happened: " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /*
     ************************
     CHEST SAVE SELECTOR
     ************************
     */    
    public void saveChests()
    {
        // SQL is written in database mode and also during YAML-to-SQL conversion (switchSQL).
        if (plugin.database || switchSQL)
        {
            System.out.println("[ChestRegen] - Saving chests to MySQL database...");
            if (this.saveChestsSQL())
            {
                System.out.println("[ChestRegen] - Saved chests to MySQL database.");
            }
        } else
        {
            // createSection replaces the whole existing section, and keys are reassigned 0..n-1 by
            // list position. For example, with three chests where the middle one was removed, the
            // other two are saved as keys 0 and 1.
            ConfigurationSection chestsConfig = customConfig.createSection("chests");

            for (int i = 0; i < chests.size(); i++)
            {
                RegenChest chest = chests.get(i);

                // The location string is stored as a value; the section key is only the list
                // index.
                String key = loc2str(chest.getLocation());

                chestsConfig.set(i + ".location", key);
                chestsConfig.set(i + ".regenTime", chest.getRegenTime());
                chestsConfig.set(i + ".perPlayerLoot", chest.perPlayerLoot());
                chestsConfig.set(i + ".chestPack", chest.getChestpack());

                // Players
                String[] players = new String[chest.players.size()];

                for (int h = 0; h < chest.players.size(); h++)
                {
                    // Builds the "name timestamp" strings that loadChests splits on a space. Key
                    // and value arrays line up for the same reason as in the SQL save.
                    players[h] = chest.players.keySet().toArray()[h] + " " + chest.players.values().toArray()[h];
                }

                chestsConfig.set(i + ".players", players);

                // Items
                ItemStack[] items = chest.getItems();

                String[] serializedItems = new String[items.length];
                for (int h = 0; h < items.length; h++)
                {
                    ItemStack it = items[h];

                    if (it == null)
                    {
                        // "Empty" keeps each item's slot index in the saved list.
                        serializedItems[h] = "Empty";
                    } else
                    {
                        serializedItems[h] = SerializableItemStack.toString(new SerializableItemStack(it));
                    }
                }

                chestsConfig.set(i + ".items", serializedItems);
            }

            try
            {
                customConfig.save(customConfigFile);
            } catch (IOException ex)
            {
                plugin.getLogger().log(Level.SEVERE, "Could not save config to " + customConfigFile, ex);
            }
        }
    }

    // Called when a player set a regen chest
    public void onSetRegenChest(Player player, int time, boolean perplayer, boolean all, String chestpack)
    {
        // With all set, the whole current world is scanned. Otherwise the block the player targets
        // within 8 blocks (looking through air only) must be a chest. Any entries at that location
        // are replaced (their database ids queued for deletion), the new chest is added, and
        // everything is saved.
        if (all)
        {
            allChunks(player.getWorld(), player, time, System.currentTimeMillis(), chestpack, perplayer);
        } else
        {
            Set<Material> set = new HashSet<Material>();
            set.add(Material.AIR);
            // Get block they're looking at
            Block selected = player.getTargetBlock(set, 8);
            if (selected != null && selected.getType() == Material.CHEST)
            {
                Chest ch = (Chest) selected.getState();

                for (int i = 0; i < chests.size(); i++)
                {
                    RegenChest tempChest = chests.get(i);
                    if (ch.getLocation().equals(tempChest.getLocation()))
                    {
                        queueRemove(tempChest);
                        chests.remove(tempChest);
                        // Steps the index back because remove shifts the following entries left.
                        i--;
                    }
                }

                RegenChest chest = new RegenChest(ch, time, perplayer);
                chest.setChestpack(chestpack);
                chests.add(chest);

                if (perplayer)
                {
                    player.sendMessage("You have set a regen chest with the regen time of " + ChatColor.RED + time + ChatColor.WHITE + " minute(s) and per-player loot.");
                } else
                {
                    player.sendMessage("You have set a regen chest with the regen time of " + ChatColor.RED + time + ChatColor.WHITE + " minute(s).");
                }

                // Save chests
                saveChests();
            } else
            {
                player.sendMessage(ChatColor.RED + "That's not a chest!");
            }
        }
    }

    /**
     * Checks canRegen for every chest on each timer tick. For chests that are due, the
     * ChestRegenEvent is fired from a separate one-off task scheduled with runTask rather than
     * inline in this loop.
     */
    public void run()
    {
        for (RegenChest chest : chests)
        {
            if (!chest.canRegen())
            {
                continue;
            }

            try
            {
                final RegenChest c = chest;
                new BukkitRunnable()
                {

                    public void run()
                    {
                        // Fire the scheduled regen event for this chest
                        ChestRegenEvent event = new ChestRegenEvent(c, RegenCause.SHEDULED);
                        Bukkit.getServer().getPluginManager().callEvent(event);


                        if (ChestRegen.DebugMode())
                        {
                            System.out.println(" Chest.run ran");
                        }

                    }
                }.runTask(plugin);
            } catch (Exception e)
            {
            }

        }
    }

    /**
     * Regenerates the targeted chest on demand. A match is either the targeted block itself or the
     * first adjacent chest found in north, east, south, west order, so a double chest works
     * whichever half was registered.
     */
    public void regenCommand(Player player)
    {
        Set<Material> set = new HashSet<Material>();
        set.add(Material.AIR);
        // Get block they're looking at

        Block selected = player.getTargetBlock(set, 8);

        if (selected != null && selected.getType() == Material.CHEST)
        {
            Chest ch = (Chest) selected.getState();
            Block block = null;
            BlockFace b = BlockFace.NORTH;
            boolean dbl = false;
            BlockFace[] aside =
            {
                BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST
            };
            for (BlockFace bf : aside)
            {
                if (selected.getRelative(bf, 1).getType() == Material.CHEST)
                {
                    b = bf;
                    dbl = true;
                    break;
                }
            }
            if (dbl)
            {
                block = selected.getRelative(b, 1);
            }
            for (int i = 0; i < chests.size();)
            {
                RegenChest tempChest = chests.get(i);
                if (ch.getLocation().equals(tempChest.getLocation()))
                {
                    ChestRegenEvent event = new ChestRegenEvent(tempChest, RegenCause.INSTANTCOMMAND);
                    Bukkit.getServer().getPluginManager().callEvent(event);
                    player.sendMessage(ChatColor.GREEN + "RegenChest regenerated!");
                    return;
                } else
                {
                    // block is non-null here because dbl is true only when an adjacent chest was
                    // found.
                    if (dbl && block.getLocation().equals(tempChest.getLocation()))
                    {
                        ChestRegenEvent event = new ChestRegenEvent(tempChest, RegenCause.INSTANTCOMMAND);
                        Bukkit.getServer().getPluginManager().callEvent(event);
                        player.sendMessage(ChatColor.GREEN + "RegenChest regenerated!");
                        return;
                    }
                }
                i++;
            }
            player.sendMessage(ChatColor.RED + "That's not a Regen Chest!");
        } else
        {
            player.sendMessage(ChatColor.RED + "That's not a Chest!");
        }
    }

    /**
     * Fires a REGENALL event for every chest, whether or not canRegen would allow it.
     */
    public void regenAll(Player player)
    {
        for (int i = 0; i < chests.size();)
        {
            RegenChest tempChest = chests.get(i);
            ChestRegenEvent event = new ChestRegenEvent(tempChest, RegenCause.REGENALL);
            Bukkit.getServer().getPluginManager().callEvent(event);
            i++;
        }
        player.sendMessage(ChatColor.GREEN + "All RegenChests Regenerated!");
    }

    /**
     * Parses "world:x:y:z". For example, "w:10:64:-3" gives (10.0, 64.0, -3.0) in world w. A world
     * not currently loaded is loaded or generated through WorldCreator first. A string with fewer
     * than four parts throws.
     */
    public Location str2loc(String str)
    {
        String parts[] = str.split("\\:");
        if (plugin.getServer().getWorld(parts[0]) == null)
        {
            WorldCreator creator = WorldCreator.name(parts[0]);
            creator.createWorld();
        }
        Location loc = new Location(plugin.getServer().getWorld(parts[0]), 0, 0, 0);
        loc.setX(Double.parseDouble(parts[1]));
        loc.setY(Double.parseDouble(parts[2]));
        loc.setZ(Double.parseDouble(parts[3]));
        return loc;
    }

    /**
     * Uses block coordinates, so fractional positions are truncated to whole blocks; this is the
     * format str2loc reads back.
     */
    public String loc2str(Location loc)
    {
        return "" + loc.getWorld().getName() + ":" + loc.getBlockX() + ":" + loc.getBlockY() + ":" + loc.getBlockZ();
    }

    /**
     * Runs at HIGHEST priority so the cancel for players without chestregen.destroy comes after
     * lower-priority handlers; a break they already cancelled leaves the chest registered.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void ChestBreak(BlockBreakEvent event)
    {
        Player player = event.getPlayer();

        // Only uncancelled breaks of a chest that matches the registry, directly or through an
        // adjacent chest, are handled.
        if (!event.isCancelled() && event.getBlock() != null && event.getBlock().getType() == Material.CHEST && isRegenChest(event.getBlock().getLocation()))
        {
            if (player.hasPermission("chestregen.destroy"))
            {
                // Players with the permission let the break go through; the entry is removed and
                // its database id queued for deletion.
                queueRemove(getChest(event.getBlock().getLocation()));
                chests.remove(getChest(event.getBlock().getLocation()));
                player.sendMessage(ChatColor.GRAY + "Congratulations " + player.getName() + ", you have succesfully deleted a RegenChest!");
            } else
            {
                event.setCancelled(true);
                player.sendMessage(ChatColor.GRAY + "Sorry " + player.getName() + ", you do not have permission to delete this chest.");
            }
        }
    }

    /**
     * Also matches when the registered chest is whichever adjacent chest getDoubleChest finds
     * first, so breaking either half of a double chest counts.
     */
    public boolean isRegenChest(Location location)
    {
        Block block = location.getBlock();
        boolean dbl = isDoubleChest(location.getBlock());
        if (dbl)
        {
            block = getDoubleChest(location.getBlock());
        }

        for (int i = 0; i < chests.size();)
        {
            RegenChest tempChest = chests.get(i);
            if (tempChest.getLocation().equals(location))
            {
                return true;
            } else if (dbl && tempChest.getLocation().equals(block.getLocation()))
            {
                return true;
            }
            i++;
        }
        return false;
    }

    /**
     * Same matching rules as isRegenChest, returning the entry or null when nothing matches.
     */
    public RegenChest getChest(Location location)
    {
        Block block = null;
        boolean dbl = isDoubleChest(location.getBlock());
        if (dbl)
        {
            block = getDoubleChest(location.getBlock());
        }

        for (int i = 0; i < chests.size();)
        {
            RegenChest tempChest = chests.get(i);
            if (tempChest.getLocation().equals(location))
            {
                return tempChest;
            } else if (dbl && tempChest.getLocation().equals(block.getLocation()))
            {
                return tempChest;
            }
            i++;
        }
        return null;
    }

    public void addChest(RegenChest chest)
    {
        chests.add(chest);
    }

    public ArrayList<RegenChest> getChests()
    {
        return chests;
    }

    /**
     * Counts chests with per-player loot; getNormal counts the rest, so the two add up to the list
     * size.
     */
    public int getPerPlayer()
    {
        int count = 0;

        for (int i = 0; i < chests.size(); i++)
        {
            if (chests.get(i).perPlayerLoot())
            {
                count++;
            }
        }
        return count;
    }

    public int getNormal()
    {
        int count = 0;

        for (int i = 0; i < chests.size(); i++)
        {
            if (!chests.get(i).perPlayerLoot())
            {
                count++;
            }
        }
        return count;
    }

    public void setLastChestRegenerated(RegenChest chest)
    {
        lastChestRegenerated = chest;
    }

    public RegenChest getLastChestRegenerated()
    {
        return lastChestRegenerated;
    }

    /**
     * Scans every region file of the world. Each r.X.Z.mca covers 32×32 chunks, so chunk x = X·32
     * + cx; for example, r.-1.2.mca with cx 3 gives chunk x = -29. Each chunk is loaded without
     * generation, passed to setAll if present, and unloaded. Afterwards the chunks that were
     * loaded before the scan are loaded again.
     */
    public void allChunks(World world, Player player, int time, Long startTime, String chestpack, boolean perplayer)
    {
        Chunk[] chunks = world.getLoadedChunks();

        player.sendMessage("Scanning '" + world.getName() + "'...");

        found = false;

        File worldDir = new File(Bukkit.getWorldContainer(), world.getName());
        File regionDir = new File(worldDir, "region");
        // Nether and End worlds keep their region folder under DIM-1 or DIM1 in the world folder.
        if (!regionDir.isDirectory())
        {
            // When there is no "region" folder, DIM-1/region is used if DIM-1 exists, otherwise
            // DIM1/region.
            regionDir = new File(worldDir, new File(worldDir, "DIM-1").isDirectory() ? "DIM-1/region" : "DIM1/region");
        }

        // Region files are named r.X.Z.mca, so parts 1 and 2 of the dot split are the region
        // coordinates. A world without any region folder has none to scan.
        File[] regionFiles = regionDir.listFiles(new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name)
            {
                return name.endsWith(".mca");
            }
        });
        for (File f : regionFiles == null ? new File[0] : regionFiles)
        {
            if (f.getName().endsWith(".mca"))
            {

                int mcaX = Integer.parseInt(f.getName().split("\\.")[1]);
                int mcaZ = Integer.parseInt(f.getName().split("\\.")[2]);

                // This is doing chunks in the region file
                for (int cx = 0; cx < 32; cx++)
                {
                    for (int cz = 0; cz < 32; cz++)
                    {
                        // The false argument stops generation, so chunks missing from the region
                        // file return false and are skipped.
                        boolean didLoad = world.loadChunk((mcaX << 5) + cx, (mcaZ << 5) + cz, false);
                        if (didLoad)
                        {
                            this.setAll(player, time, world.getChunkAt((mcaX << 5) + cx, (mcaZ << 5) + cz), chestpack, perplayer);
                        }
                        world.unloadChunk((mcaX << 5) + cx, (mcaZ << 5) + cz);
                    }
                }
            }
        }

        // Saving happens only if setAll registered at least one chest.
        if (!found)
        {
            player.sendMessage(ChatColor.RED + "No acceptable chests found!");
        } else
        {
            saveChests();
        }

        for (Chunk chunk : chunks)
        {
            chunk.load();
        }

        long milliseconds = System.currentTimeMillis() - startTime;

        // Splits the elapsed time into hours, minutes and seconds. For example, 3,725,000 ms gives
        // 1 hour, 2 minutes, 5 seconds.
        int seconds = (int) (milliseconds / 1000) % 60;
        int minutes = (int) ((milliseconds / (1000 * 60)) % 60);
        int hours = (int) ((milliseconds / (1000 * 60 * 60)) % 24);
        String msg = "It took " + ChatColor.GRAY + hours + ChatColor.DARK_GRAY + " hour(s) " + ChatColor.GRAY + minutes + ChatColor.DARK_GRAY + " minute(s) " + ChatColor.GRAY + seconds + ChatColor.GRAY + " second(s) to scan '" + world.getName() + "'";
        player.sendMessage(msg);
    }

    /**
     * Registers every chest in the chunk that is not yet a regen chest and whose inventory holds
     * at least one item. Each registration sets found so allChunks knows to save.
     */
    public void setAll(Player player, int time, Chunk chunk, String chestpack, boolean perplayer)
    {
        for (BlockState tile : chunk.getTileEntities())
        {
            if (Material.CHEST.equals(tile.getBlock().getType()))
            {
                Chest ch = (Chest) tile.getBlock().getState();

                if (!isRegenChest(ch.getLocation())
                        && !isInvEmpty(ch.getInventory()))
                {
                    found = true;

                    RegenChest chest = new RegenChest(ch, time, perplayer);
                    chest.setChestpack(chestpack);

                    chests.add(chest);
                    Location loc = tile.getBlock().getLocation();
                    player.sendMessage(ChatColor.GREEN + "Chest found at: X:" + loc.getBlockX() + " Y: " + loc.getY() + " Z: " + loc.getZ() + " !");
                }
            }
        }
    }

    // Change current chestpack
    public boolean setChestPack(String s, Location l, Player p)
    {
        if (isRegenChest(l))
        {
            if (plugin.getIP().exists(s))
            {
                getChest(l).setChestpack(s);
                return true;
            } else
            {
                p.sendMessage(ChatColor.RED + "ChestPack does not exist!");
            }
        } else
        {
            p.sendMessage(ChatColor.RED + "Not a RegenChest!");
        }
        return false;
    }

    /**
     * Any non-null slot counts as content.
     */
    public boolean isInvEmpty(Inventory inv)
    {
        for (ItemStack item : inv.getContents())
        {
            if (item != null)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike isRegenChest, this checks only the exact location, with no adjacent-chest match.
     */
    public boolean exists(Chest ch)
    {
        for (int i = 0; i < chests.size(); i++)
        {
            if (chests.get(i).getLocation().equals(ch.getLocation()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any of the four horizontal neighbours is a chest.
     */
    public boolean isDoubleChest(Block block)
    {
        boolean dbl = false;
        BlockFace[] aside =
        {
            BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST
        };
        for (BlockFace bf : aside)
        {
            if (block.getRelative(bf, 1).getType() == Material.CHEST)
            {
                dbl = true;
                break;
            }
        }
        return dbl;
    }

    /**
     * Returns the first adjacent chest in north, east, south, west order, or null when there is
     * none. The order matches isDoubleChest, so whenever that returns true this returns a block.
     */
    public Block getDoubleChest(Block block)
    {
        Block second = null;
        BlockFace b = BlockFace.NORTH;
        boolean dbl = false;
        BlockFace[] aside =
        {
            BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST
        };
        for (BlockFace bf : aside)
        {
            if (block.getRelative(bf, 1).getType() == Material.CHEST)
            {
                b = bf;
                dbl = true;
                break;
            }
        }
        if (dbl)
        {
            second = block.getRelative(b, 1);
        }
        return second;
    }
}
