/*
 * Keeps the in-memory list of regenerating chests and loads and saves it through either chests.yml
 * or a MySQL database, chosen by plugin.database. The constructor loads the list and then starts a
 * repeating task. Each run() fires a ChestRegenEvent for every chest whose canRegen() is true.
 * Player commands, the block-break listener and world scans add, replace or remove entries in that
 * same list. Removals of chests that have a database id are queued in removedids and reach the
 * database only on the next saveChestsSQL. Several lookups accept the given block or the first
 * chest block beside it, so either half of a double chest finds its entry.
 */
package me.MeldeMex.ChestRegen.Chests;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import me.MeldeMex.ChestRegen.API.Events.ChestRegenEvent;
import me.MeldeMex.ChestRegen.API.Events.RegenCause;
import me.MeldeMex.ChestRegen.ChestRegen;
import me.MeldeMex.ChestRegen.Metrics.Metrics;
import me.MeldeMex.ChestRegen.util.SerializableItemStack;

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
 * Implements Runnable so the constructor can schedule it as the repeating task, and Listener for
 * the ChestBreak handler.
 */
public class ChestRegeneration implements Runnable, Listener {

	/**
	 * The registry itself; every command, scan and save works on this one list.
	 */
	private ArrayList<Chest> chests;
	/**
	 * Database ids waiting for deletion; they are consumed by removeChestsSQL at the start of each
	 * SQL save.
	 */
	private ArrayList<Integer> removedids;
	private Chest lastChestRegenerated;
	private ChestRegen plugin;
	private final String filename = "chests.yml";
	private boolean exactTime;
	/**
	 * Set by setAll when a scan registers a chest; allChunks clears it first and reads it at the
	 * end to decide whether to save.
	 */
	boolean found = false;
	private FileConfiguration customConfig = null;
	private File customConfigFile = null;

	/**
	 * Loading comes before scheduling, so the first timer run at delay 0 already sees the loaded
	 * chests.
	 */
	public ChestRegeneration() {
		this.plugin = ChestRegen.getInstance();
		exactTime = plugin.exactTime;
		chests = new ArrayList<Chest>();
		removedids = new ArrayList<Integer>();
		loadChests();
		// At 20 ticks per second, a period of 5 ticks checks about four times a second, and 1200
		// ticks checks once a minute.
		if (exactTime) {
			plugin.getServer().getScheduler()
					.runTaskTimer(plugin, this, 0, 5);
		} else {
			plugin.getServer().getScheduler()
					.runTaskTimer(plugin, this, 0, 1200);
		}
	}

	/**
	 * Chests that were never saved to the database have a null id and have no rows to delete, so
	 * they are not queued.
	 */
	public void queueRemove(Chest c) {
		if (c.getChestId() != null) {
			removedids.add(c.getChestId());
		}
	}

	/**
	 * File mode reads each entry under "chests" and keeps it only if its block is still a chest.
	 * Entries left out here are not written back, because saveChests rebuilds the section from the
	 * list.
	 */
	public void loadChests() {
		if (plugin.database) {
			System.out
					.println("[ChestRegen] - Loading chests from MySQL database...");
			loadChestsSQL();
			return;
		}

		if (customConfigFile == null) {
			customConfigFile = new File(plugin.getDataFolder(), filename);
		}
		customConfig = YamlConfiguration.loadConfiguration(customConfigFile);

		ConfigurationSection chestsConfig = customConfig
				.getConfigurationSection("chests");
		if (customConfig == null || chestsConfig == null) {
			return;
		}
		Set<String> keys = chestsConfig.getKeys(false);
		for (String key : keys) {
			// The location string has the form world:x:y:z, which str2loc parses.
			Location loc = str2loc(chestsConfig.getString(key + ".location"));
			// If reading the world or block throws, the entry is reported in red on the console
			// and skipped.
			try {
				loc.getWorld();
				loc.getBlock();
			} catch (Exception e) {
				System.out
						.println(Ansi
								.ansi()
								.fg(Ansi.Color.RED)
								.bold()
								.toString()
								+ "[ChestRegen] Could not load Chest '"
								+ key
								+ "' : World not loaded"
								+ Ansi.ansi().fg(Ansi.Color.WHITE).boldOff()
										.toString());
				continue;
			}
			Block block = loc.getBlock();
			if (block != null && block.getState() instanceof org.bukkit.block.Chest) {
				org.bukkit.block.Chest ch = (org.bukkit.block.Chest) block.getState();
				int regenTime = chestsConfig.getInt(key + ".regenTime");
				// Defaults to false when the key is absent or cannot be read.
				boolean perplayer = false;
				try {
					perplayer = chestsConfig
							.getBoolean(key + ".perPlayerLoot");
				} catch (Exception e) {
				}
				List<String> serializedItems = chestsConfig
						.getStringList(key + ".items");
				// Slot i receives the i-th stored string; strings that fromString turns into null
				// stay as empty slots.
				ItemStack[] items = new ItemStack[serializedItems.size()];
				for (int i = 0; i < serializedItems.size(); i++) {
					String si = serializedItems.get(i);
					SerializableItemStack sis = SerializableItemStack
							.fromString(si);
					if (sis == null) {
						items[i] = null;
					} else {
						items[i] = sis.toItemStack();

					}
				}
				List<String> players = chestsConfig.getStringList(key
						+ ".players");
				HashMap<String, Long> storedPlayers = new HashMap<String, Long>();
				for (int i = 0; i < players.size(); i++) {
					// Entries are "name millis", written by saveChests; "abc 42" maps abc to 42.
					// An entry with no second part, or a part that is not a long, is skipped.
					String[] s = players.get(i).split(" ");
					String playerKey = s[0];
					Long l = 0l;
					try {
						l = Long.parseLong(s[1]);
					} catch (Exception e) {
						continue;
					}
					storedPlayers.put(playerKey, l);
				}
				Chest chest = new Chest(ch, regenTime, perplayer);
				chest.setPlayers(storedPlayers);
				// The chest's chunk is loaded before its items are set.
				if (!chest.getLocation().getChunk().isLoaded()) {
					chest.getLocation().getChunk().load(true);
				}
				chest.setItemStack(items);
				chest.setChestPack(chestsConfig.getString(key + ".chestPack"));
				chests.add(chest);
			}
		}
	}

	/**
	 * Three prepared statements: one for all chests, and two that are re-run per chest id, for
	 * player access times and for items.
	 */
	public void loadChestsSQL() {
		try {
			PreparedStatement gc = plugin
					.getConnection()
					.prepare(
							"SELECT id, x, y, z, world, regenTime,perPlayer, chestPack FROM chest");
			PreparedStatement gi = plugin
					.getConnection()
					.prepare(
							"SELECT lastAccess, name FROM player_chest_interaction WHERE chestId = ?");
			PreparedStatement git = plugin
					.getConnection()
					.prepare("SELECT item FROM item WHERE chestId = ?");
			ResultSet cs = gc.executeQuery();
			while (cs.next()) {
				int id = cs.getInt("id");
				// Columns 2 to 8 are read by position, so they must stay in the order of the
				// SELECT list.
				int x = cs.getInt(2);
				int y = cs.getInt(3);
				int z = cs.getInt(4);
				String world = cs.getString(5);
				// Builds the same world:x:y:z form as the YAML file so str2loc can be reused; that
				// call can also create a world that is not loaded.
				Location l = str2loc(world + ":" + x + ":" + y + ":" + z);
				Block block = l.getBlock();
				int regenTime = cs.getInt(6);
				boolean perPlayer = cs.getBoolean(7);
				String chestPack = cs.getString(8);
				// Rows whose block is no longer a chest are skipped and not kept in memory.
				if (block != null && block.getState() instanceof org.bukkit.block.Chest) {
                    org.bukkit.block.Chest ch = (org.bukkit.block.Chest) block.getState();
					Chest che = new Chest(ch, regenTime, perPlayer);
					// A null chestPack column leaves the Chest's own default in place.
					if (chestPack != null) {
						che.setChestPack(chestPack);
					}
					che.setChestId(id);
					gi.setInt(1, id);
					ResultSet gis = gi.executeQuery();
					while (gis.next()) {
						Long lastaccess = gis.getLong(1);
						String name = gis.getString(2);
						che.setPlayer(name, lastaccess);
					}
					git.setInt(1, id);
					ResultSet gits = git.executeQuery();
					ArrayList<String> itemb = new ArrayList<String>();
					while (gits.next()) {
						String item = gits.getString(1);
						itemb.add(item);
					}
					ItemStack[] items = new ItemStack[itemb.size()];
					// Each row goes to its own slot, in the order the query returns them.
					for (int h = 0; h < itemb.size(); h++) {
						SerializableItemStack i = SerializableItemStack
								.fromString(itemb.get(h));
						if (i == null) {
							items[h] = null;
						} else {
							items[h] = i.toItemStack();
						}
					}
					che.setItemStack(items);
					chests.add(che);
				}
			}
			gc.close();
			gi.close();
			git.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * For each queued id, deletes the chest row and its player and item rows, using the same three
	 * statements rebound per id.
	 */
	public void removeChestsSQL() {
		try {

			PreparedStatement rc = plugin.getConnection().prepare(
					"DELETE FROM chest WHERE id = ?");
			PreparedStatement ri = plugin
					.getConnection()
					.prepare(
							"DELETE FROM player_chest_interaction WHERE chestId = ?");
			PreparedStatement rit = plugin.getConnection().prepare(
					"DELETE FROM item WHERE chestId = ?");
			for (Integer integer : removedids) {
				int i = integer;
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes queued removals first. Chests that have an id are updated in place and their player
	 * and item rows are deleted and rewritten. New chests are inserted and then receive the
	 * generated id.
	 */
	public void saveChestsSQL() {
		try {
			removeChestsSQL();
			PreparedStatement ch = plugin
					.getConnection()
					.prepare(
							"INSERT INTO chest(x, y, z, world, regenTime, perPlayer, chestPack) VALUES (?, ?, ?, ?, ?, ?, ?)");
			PreparedStatement pl = plugin
					.getConnection()
					.prepare(
							"INSERT INTO player_chest_interaction(chestId, lastAccess, name) VALUES (?, ?, ?)");
			PreparedStatement its = plugin
					.getConnection()
					.prepare(
							"INSERT INTO item(chestId, item) VALUES (?, ?)");
			PreparedStatement chu = plugin
					.getConnection()
					.prepare(
							"UPDATE chest SET x = ?, y = ?, z = ?, world = ?,regenTime = ?, perPlayer = ?, chestPack = ? WHERE id = ?");
			PreparedStatement din = plugin
					.getConnection()
					.prepare(
							"DELETE FROM player_chest_interaction WHERE chestId = ?");
			PreparedStatement dit = plugin.getConnection().prepare(
					"DELETE FROM item WHERE chestId = ?");
			for (int i = 0; i < chests.size(); i++) {
				Chest chest = chests.get(i);
				// Holds the chest id as text for the child-row inserts; it is set from the
				// existing id or from the newly generated one.
				String lastid = null;
				boolean exists = false;
				if (chest.getChestId() != null) {
					exists = true;
					chu.setInt(1, chest.getLocation().getBlockX());
					chu.setInt(2, chest.getLocation().getBlockY());
					chu.setInt(3, chest.getLocation().getBlockZ());
					chu.setString(4, chest.getLocation().getWorld().getName());
					chu.setInt(5, chest.getRegenTime());
					chu.setBoolean(6, chest.perPlayerLoot());
					chu.setString(7, chest.getChestPack());
					chu.setInt(8, chest.getChestId());
					din.setInt(1, chest.getChestId());
					dit.setInt(1, chest.getChestId());
					chu.executeUpdate();
					din.executeUpdate();
					dit.executeUpdate();
					lastid = "" + chest.getChestId();
				}
				if (!exists) {
					ch.setInt(1, chest.getLocation().getBlockX());
					ch.setInt(2, chest.getLocation().getBlockY());
					ch.setInt(3, chest.getLocation().getBlockZ());
					ch.setString(4, chest.getLocation().getWorld().getName());
					ch.setInt(5, chest.getRegenTime());
					ch.setBoolean(6, chest.perPlayerLoot());
					ch.setString(7, chest.getChestPack());
					ch.executeUpdate();
					// MySQL's LAST_INSERT_ID is kept per connection, so it returns the id of the
					// insert just done on this connection. Every row of the result carries that
					// same value, and only the first row is read.
					ResultSet rs = plugin.getConnection().query(
							"select last_insert_id() as last_id from chest");
					rs.beforeFirst();
					rs.next();
					lastid = rs.getString(1);
				}
				// Pairs the h-th key with the h-th value, relying on the map's key and value views
				// iterating in the same order.
				for (int h = 0; h < chest.players.size(); h++) {
					pl.setString(1, lastid);
					pl.setLong(2, (Long) chest.players.values().toArray()[h]);
					pl.setString(3, (String) chest.players.keySet().toArray()[h]);
					pl.executeUpdate();
				}
				ItemStack[] items = chest.getItems();
				for (int h = 0; h < items.length; h++) {
					ItemStack it = items[h];
					// Null slots are stored as the string "Empty" so that slot positions survive a
					// reload.
					if (it == null) {
						its.setString(1, lastid);
						its.setString(2, "Empty");
					} else {
						its.setString(1, lastid);
						its.setString(2, SerializableItemStack
								.toString(new SerializableItemStack(it)));
					}
					its.executeUpdate();
				}
				// Storing the new id makes later saves update this row instead of inserting
				// another.
				if (!exists) {
					chest.setChestId(Integer.parseInt(lastid));
				}
			}
			chu.close();
			din.close();
			dit.close();
			ch.close();
			pl.close();
			its.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveChests() {
		if (plugin.database) {
			System.out
					.println("[ChestRegen] - Saving chests to MySQL database...");
			// In database mode the save runs on the calling (main) thread and has finished when this
			// method returns.
			saveChestsSQL();
			return;
		}

		// createSection replaces the whole "chests" section, so the file always mirrors the
		// current list. Keys are list indices (0, 1, …), and the position goes in the location
		// value.
		ConfigurationSection chestsConfig = customConfig
				.createSection("chests");
		for (int i = 0; i < chests.size(); i++) {
			Chest chest = chests.get(i);
			String key = loc2str(chest.getLocation());
			chestsConfig.set(i + ".location", key);
			chestsConfig.set(i + ".regenTime", chest.getRegenTime());
			chestsConfig.set(i + ".perPlayerLoot", chest.perPlayerLoot());
			chestsConfig.set(i + ".chestPack", chest.getChestPack());
			String[] players = new String[chest.players.size()];
			for (int h = 0; h < chest.players.size(); h++) {
				String s = chest.players.keySet().toArray()[h] + " "
						+ chest.players.values().toArray()[h];
				players[h] = s;
			}
			chestsConfig.set(i + ".players", players);

			ItemStack[] items = chest.getItems();
			String[] serializedItems = new String[items.length];
			for (int h = 0; h < items.length; h++) {
				ItemStack it = items[h];
				if (it == null) {
					serializedItems[h] = "Empty";
				} else {
					serializedItems[h] = SerializableItemStack
							.toString(new SerializableItemStack(it));
				}
			}
			chestsConfig.set(i + ".items", serializedItems);
		}
		try {
			// customConfig is set by loadChests in file mode, so saving assumes loadChests ran
			// first, as the constructor ensures.
			customConfig.save(customConfigFile);
		} catch (IOException ex) {
			plugin.getLogger().log(Level.SEVERE,
					"Could not save config to " + customConfigFile, ex);
		}

	}

	/**
	 * Looks up to 8 blocks along the player's sight line. Any entry already at that location is
	 * replaced, and the whole list is saved straight away.
	 */
	public void onSetRegenChest(Player player, int time, boolean perplayer) {
		Block selected = player.getTargetBlock(null, 8);
		if (selected == null || selected.getType() != Material.CHEST) {
			player.sendMessage(ChatColor.RED + "That's not a chest!");
			return;
		}
		org.bukkit.block.Chest ch = (org.bukkit.block.Chest) selected.getState();
		for (int i = 0; i < chests.size(); i++) {
			Chest tempChest = chests.get(i);
			if (ch.getLocation().equals(tempChest.getLocation())) {
				// Queued so the old database row is deleted on save. The i-- re-checks the index
				// that the removal shifted into.
				queueRemove(tempChest);
				chests.remove(tempChest);
				i--;
			}
		}
		Chest chest = new Chest(ch, time, perplayer);
		chests.add(chest);
		if (perplayer) {
			player.sendMessage("You have set a regen chest with the regen time of "+ ChatColor.RED + time + ChatColor.WHITE+ " minute(s) and per-player loot.");
		} else {
			player.sendMessage("You have set a regen chest with the regen time of "+ ChatColor.RED + time + ChatColor.WHITE + " minute(s).");
		}
		saveChests();
		Metrics metrics = ChestRegen.getInstance().getMetrics();
		// Adds a graph with a plotter that reports 1 for each chest set this way.
		Metrics.Graph graph = metrics.createGraph("Chests");
		graph.addPlotter(new Metrics.Plotter("RegenChests Created") {

			@Override
			public int getValue() {
				return 1;
			}

		});
	}

	/**
	 * Runs on the scheduler task started in the constructor. It only fires events for due chests;
	 * the refilling is left to whatever handles ChestRegenEvent.
	 */
	@Override
	public void run() {

		for (Chest chest : chests) {
			if (chest.canRegen()) {
				try {
					final Chest c = chest;
					// The event is fired one tick later through a separate task rather than inside
					// this loop. Exceptions while scheduling are ignored, so the loop continues
					// with the next chest.
					new BukkitRunnable() {

						public void run() {
							ChestRegenEvent event = new ChestRegenEvent(c,
									RegenCause.SHEDULED);
							Bukkit.getServer().getPluginManager()
									.callEvent(event);
							if (ChestRegen.DebugMode()) {
								System.out.println(" Chest.run ran");
							}
						}

					}.runTask(plugin);
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Matches a registered chest at the target block or at its first adjacent chest in N, E, S, W
	 * order. For example, if a double chest is registered at its east half and the player looks at
	 * the west half, the EAST neighbour is found and matches.
	 */
	public void regenCommand(Player player) {

		Block selected = player.getTargetBlock(null, 8);
		if (selected == null || selected.getType() != Material.CHEST) {
			player.sendMessage(ChatColor.RED + "That's not a Chest!");
			return;
		}
		org.bukkit.block.Chest ch = (org.bukkit.block.Chest) selected.getState();
		Block block = null;
		BlockFace b = BlockFace.NORTH;
		boolean dbl = false;
		BlockFace[] aside = new BlockFace[] { BlockFace.NORTH, BlockFace.EAST,
				BlockFace.SOUTH, BlockFace.WEST };
		for (BlockFace bf : aside) {
			if (selected.getRelative(bf, 1).getType() == Material.CHEST) {
				b = bf;
				dbl = true;
				break;
			}
		}
		if (dbl) {
			block = selected.getRelative(b, 1);
		}

		for (int i = 0; i < chests.size(); i++) {
			Chest tempChest = chests.get(i);
			if (ch.getLocation().equals(tempChest.getLocation())) {
				final ChestRegenEvent event = new ChestRegenEvent(tempChest,
						RegenCause.INSTANTCOMMAND);
				Bukkit.getServer().getPluginManager().callEvent(event);
				player.sendMessage(ChatColor.GREEN + "RegenChest regenerated!");
				return;
			} else if (dbl && block.getLocation().equals(tempChest.getLocation())) {
				final ChestRegenEvent event = new ChestRegenEvent(tempChest,
						RegenCause.INSTANTCOMMAND);
				Bukkit.getServer().getPluginManager().callEvent(event);
				player.sendMessage(ChatColor.GREEN + "RegenChest regenerated!");
				return;
			}
		}
		player.sendMessage(ChatColor.RED + "That's not a Regen Chest!");
	}

	/**
	 * Fires REGENALL for every chest without checking canRegen, so chests that are not yet due are
	 * also included.
	 */
	public void regenAll(Player player) {
		for (int i = 0; i < chests.size(); i++) {
			Chest tempChest = chests.get(i);
			final ChestRegenEvent event = new ChestRegenEvent(tempChest,
					RegenCause.REGENALL);
			Bukkit.getServer().getPluginManager().callEvent(event);

		}
		player.sendMessage(ChatColor.GREEN + "All RegenChests Regenerated!");
	}

	/**
	 * Splits "world:10:64:-5" into world, 10, 64 and -5. A world that is not loaded is created or
	 * loaded first, so the returned Location has a world.
	 */
	public Location str2loc(String str) {
		String[] parts = str.split("\\:");
		if (plugin.getServer().getWorld(parts[0]) == null) {
			WorldCreator c = WorldCreator.name(parts[0]);
			c.createWorld();
		}
		Location loc = new Location(plugin.getServer().getWorld(parts[0]),
				0.0D, 0.0D, 0.0D);
		loc.setX(Double.parseDouble(parts[1]));
		loc.setY(Double.parseDouble(parts[2]));
		loc.setZ(Double.parseDouble(parts[3]));
		return loc;
	}

	/**
	 * Uses block coordinates, so fractional positions are truncated to whole blocks.
	 */
	public String loc2str(Location loc) {
		return loc.getWorld().getName() + ":" + loc.getBlockX() + ":"
				+ loc.getBlockY() + ":" + loc.getBlockZ();
	}

	/**
	 * HIGHEST runs after lower-priority handlers; a break they already cancelled is ignored.
	 * Without the permission the break is cancelled and the chest stays registered.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void ChestBreak(BlockBreakEvent event) {
		Player player = event.getPlayer();
		if (event.isCancelled() || event.getBlock() == null
				|| event.getBlock().getType() != Material.CHEST
				|| !isRegenChest(event.getBlock().getLocation())) {
			return;
		}
		if (player.hasPermission("chestregen.destroy")) {
			// getChest also checks the neighbour, so breaking either half of a registered double
			// chest removes that entry. The removal is written only at the next save.
			queueRemove(getChest(event.getBlock().getLocation()));
			chests.remove(getChest(event.getBlock().getLocation()));
			player.sendMessage(ChatColor.GRAY + "Congratulations "
					+ player.getName() + ", you have succesfully deleted a RegenChest!");
			Metrics metrics = ChestRegen.getInstance().getMetrics();
			// Adds a graph with a plotter that reports 1 for each chest deleted.
			Metrics.Graph graph = metrics.createGraph("Chests");
			graph.addPlotter(new Metrics.Plotter("RegenChests Deleted") {

				@Override
				public int getValue() {
					return 1;
				}

			});
		} else {
			event.setCancelled(true);
			player.sendMessage(ChatColor.GRAY + "Sorry " + player.getName()
					+ ", you do not have permission to delete this chest.");
		}
	}

	/**
	 * True if a chest is registered exactly here, or at the first adjacent chest block found in N,
	 * E, S, W order.
	 */
	public boolean isRegenChest(Location location) {
		Block block = location.getBlock();
		BlockFace b = BlockFace.NORTH;
		boolean dbl = isDoubleChest(location.getBlock());
		if (dbl) {
			block = getDoubleChest(location.getBlock());
		}
		for (int i = 0; i < chests.size(); i++) {
			Chest tempChest = chests.get(i);
			if (tempChest.getLocation().equals(location)) {
				return true;
			} else if (dbl && tempChest.getLocation().equals(block.getLocation())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same matching as isRegenChest, but returns the entry, or null when neither block is
	 * registered.
	 */
	public Chest getChest(Location location) {
		Block block = null;
		BlockFace b = BlockFace.NORTH;
		boolean dbl = isDoubleChest(location.getBlock());
		if (dbl) {
			block = getDoubleChest(location.getBlock());
		}
		for (int i = 0; i < chests.size(); i++) {
			Chest tempChest = chests.get(i);
			if (tempChest.getLocation().equals(location)) {
				return tempChest;
			} else if (dbl && tempChest.getLocation().equals(block.getLocation())) {
				return tempChest;
			}
		}
		return null;
	}

	public void addChest(Chest chest) {
		chests.add(chest);

	}

	/**
	 * Returns the live list, not a copy, so changes made by callers change this registry.
	 */
	public ArrayList<Chest> getChests() {
		return chests;
	}

	/**
	 * Counts per-player chests; together with getNormal it adds up to chests.size().
	 */
	public int getPerPlayer() {
		int count = 0;
		for (int i = 0; i < chests.size(); i++) {
			if (chests.get(i).perPlayerLoot()) {
				count++;
			}
		}
		return count;
	}

	public int getNormal() {
		int count = 0;
		for (int i = 0; i < chests.size(); i++) {
			if (!chests.get(i).perPlayerLoot()) {
				count++;
			}
		}
		return count;
	}

	public void setLastChestRegenerated(Chest chest) {
		lastChestRegenerated = chest;
	}

	public Chest getLastChestRegenerated() {
		return lastChestRegenerated;
	}

	/**
	 * Goes through every chunk saved in the world's .mca region files, registers non-empty chests
	 * that are not yet registered using the given time, and saves only if at least one was found.
	 * It runs entirely on the calling thread.
	 */
	@SuppressWarnings("deprecation")
	public void allChunks(World world, Player player, int time, Long startTime) {
		Chunk[] chunks = world.getLoadedChunks();

		player.sendMessage("Scanning '" + world.getName() + "'...");
		found = false;
		File worldDir = new File(Bukkit.getWorldContainer(), world.getName());
		File regionDir = new File(worldDir, "region");
		// Nether and End worlds keep their region folder under DIM-1 or DIM1 in the world folder.
		if (!regionDir.isDirectory()) {
			regionDir = new File(worldDir, new File(worldDir, "DIM-1").isDirectory() ? "DIM-1/region" : "DIM1/region");
		}
		int regionX, regionZ;
		File[] regionFiles = regionDir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".mca");
			}
		});

		// A world without any region folder has nothing to scan.
		for (File f : regionFiles == null ? new File[0] : regionFiles) {
			if (f.getName().endsWith(".mca")) {
				// Region files are named r.X.Z.mca, so "r.-1.2.mca" gives regionX = -1 and regionZ
				// = 2.
				regionX = Integer.parseInt(f.getName().split("\\.")[1]);
				regionZ = Integer.parseInt(f.getName().split("\\.")[2]);

				// each region file holds 32x32 chunks
				for (int cx = 0; cx < 32; cx++) {
					for (int cz = 0; cz < 32; cz++) {
						// Shifting by 5 multiplies by 32, so region -1 covers chunk x from -32 to
						// -1. Passing false loads existing chunks only and does not generate new
						// ones.
						boolean didLoad = world.loadChunk((regionX << 5) + cx,
								(regionZ << 5) + cz, false);

						if (didLoad) {

							setAll(
									player,
									time,
									world.getChunkAt((regionX << 5) + cx,
											(regionZ << 5) + cz));
						}
						// Every chunk scanned is unloaded afterwards, including ones that were
						// loaded before the scan; the snapshot in chunks is reloaded at the end.
						world.unloadChunk((regionX << 5) + cx,
								(regionZ << 5) + cz);
					}
				}

			}
		}

		long milliseconds = System.currentTimeMillis() - startTime;
		// 3,725,000 ms gives 3725 s % 60 = 5 seconds, 62 min % 60 = 2 minutes and 1 hour; hours
		// wrap after 24.
		int seconds = (int) (milliseconds / 1000) % 60;
		int minutes = (int) ((milliseconds / (1000 * 60)) % 60);
		int hours = (int) ((milliseconds / (1000 * 60 * 60)) % 24);
		String msg = "It took " + ChatColor.GRAY + hours + ChatColor.DARK_GRAY
				+ " hour(s) " + ChatColor.GRAY + minutes + ChatColor.DARK_GRAY
				+ " minute(s) " + ChatColor.GRAY + seconds + ChatColor.GRAY
				+ " second(s) to scan '" + world.getName() + "'";

		player.sendMessage(msg);
		if (!found) {
			player.sendMessage(ChatColor.RED + "No acceptable chests found!");
		} else {
			saveChests();
		}
		for (Chunk chunk : chunks) {
			chunk.load();
		}

	}

	/**
	 * Must follow allChunks resetting found. Chests are registered without per-player loot. A
	 * chest whose neighbour is already registered counts as registered, so only one half of a
	 * double chest is added.
	 */
	public void setAll(Player player, int time, Chunk chunk) {

		for (BlockState tile : chunk.getTileEntities()) {
			if (Material.CHEST.equals(tile.getBlock().getType())) {
				org.bukkit.block.Chest ch = (org.bukkit.block.Chest) tile.getBlock().getState();

				if (!isRegenChest(ch.getLocation())
						&& !isInvEmpty(ch.getInventory())) {
					found = true;
					Chest chest = new Chest(ch, time, false);
					this.chests.add(chest);
					Location loc = tile.getBlock().getLocation();
					player.sendMessage(ChatColor.GREEN + "Chest found at: X:"
							+ loc.getBlockX() + " Y: " + loc.getY() + " Z: "
							+ loc.getZ() + " !");
				}

			}
		}
	}

	/**
	 * Only the pack name is set in memory, after plugin.getIP() confirms that it exists; nothing
	 * is saved here.
	 */
	public boolean setChestPack(String s, Location l, Player p) {
		if (isRegenChest(l)) {
			// check if chestpack exists
			if (plugin.getIP().exists(s)) {
				getChest(l).setChestPack(s);
				return true;
			} else {
				p.sendMessage(ChatColor.RED + "ChestPack does not exist!");
			}
		} else {
			p.sendMessage(ChatColor.RED + "Not a RegenChest!");
		}
		return false;
	}

	/**
	 * True when every slot is null, including when the inventory has no slots.
	 */
	public boolean isInvEmpty(Inventory inv) {
		for (ItemStack item : inv.getContents()) {
			if (item != null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Unlike isRegenChest, this matches the exact location only and never checks neighbours.
	 */
	public boolean exists(org.bukkit.block.Chest ch) {
		for (int i = 0; i < chests.size(); i++) {
			if (chests.get(i).getLocation().equals(ch.getLocation())) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unused")
	public boolean isDoubleChest(Block block) {
		Block second = null;
		BlockFace b = BlockFace.NORTH;
		boolean dbl = false;
		BlockFace[] aside = new BlockFace[] { BlockFace.NORTH, BlockFace.EAST,
				BlockFace.SOUTH, BlockFace.WEST };
		for (BlockFace bf : aside) {
			if (block.getRelative(bf, 1).getType() == Material.CHEST) {
				b = bf;
				dbl = true;
				break;
			}
		}
		if (dbl) {
			second = block.getRelative(b, 1);
		}
		return dbl;
	}

	@SuppressWarnings("unused")
	public Block getDoubleChest(Block block) {
		Block second = null;
		BlockFace b = BlockFace.NORTH;
		boolean dbl = false;
		BlockFace[] aside = new BlockFace[] { BlockFace.NORTH, BlockFace.EAST,
				BlockFace.SOUTH, BlockFace.WEST };
		for (BlockFace bf : aside) {
			if (block.getRelative(bf, 1).getType() == Material.CHEST) {
				b = bf;
				dbl = true;
				break;
			}
		}
		if (dbl) {
			second = block.getRelative(b, 1);
		}
		return second;
	}

}
