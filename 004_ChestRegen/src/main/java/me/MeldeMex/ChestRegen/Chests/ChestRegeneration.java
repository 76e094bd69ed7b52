/*
 * Keeps the in-memory list of regen chests, persists it to chests.yml in the plugin's data folder,
 * and starts regeneration through events. The constructor schedules run as a repeating task and
 * then loads the saved chests. run fires a ChestRegenEvent with cause SHEDULED for each chest
 * whose interval has elapsed, and the command helpers fire the same event with other causes, so
 * the restore itself happens in whatever handles that event. Creating a chest or breaking one
 * rewrites the whole file through saveChests. Chests are found by Location.equals, and their
 * locations are stored as "world:x:y:z" block coordinates.
 */
package me.MeldeMex.ChestRegen.Chests;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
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
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

public class ChestRegeneration implements Runnable, Listener
{

	/**
	 * saveChests keys the entries by their index in this list. onSetRegenChest removes duplicates
	 * at a location, but addChest and loadChests do not.
	 */
	private ArrayList<Chest> chests;
	private ChestRegen plugin;
	private final String filename = "chests.yml";
	private FileConfiguration customConfig = null;
	private File customConfigFile = null;

	public ChestRegeneration(ChestRegen instance)
	{

		plugin = instance;
		this.chests = new ArrayList<Chest>();
		// 1200 ticks is one minute at the standard 20 ticks per second, which matches the minute
		// unit of regenTime; a delay of 0 starts the timer without waiting.
		plugin.getServer().getScheduler().runTaskTimer(plugin, this, 0, 1200);
		loadChests();

	}

	/**
	 * A missing file gives an empty config with no "chests" section, so the method returns early.
	 * Entries whose world is not loaded, or whose block is no longer a chest, are skipped without
	 * a message.
	 */
	public void loadChests()
	{
		if (this.customConfigFile == null)
			this.customConfigFile = new File(this.plugin.getDataFolder(), filename);

		this.customConfig = YamlConfiguration.loadConfiguration(this.customConfigFile);

		ConfigurationSection chestsConfig = this.customConfig.getConfigurationSection("chests");

		if (customConfig == null) return;
		
		
		if (chestsConfig == null) return;

		Set<String> keys = chestsConfig.getKeys(false);
		for (String key : keys)
		{

			// str2loc gives a Location with a null world when the world name is unknown, and the
			// next line checks for that.
			Location loc = str2loc(chestsConfig.getString(key + ".location"));
			Block block = loc.getWorld() == null ? null : loc.getBlock();

			if (block != null && block.getState() instanceof org.bukkit.block.Chest)
			{

				org.bukkit.block.Chest ch = (org.bukkit.block.Chest) block.getState();
				// getInt gives 0 when the key is absent, which makes that chest due on the first
				// run.
				int regenTime = chestsConfig.getInt(key + ".regenTime");

				List<String> serializedItems = chestsConfig.getStringList(key + ".items");
				// The slot count comes from the saved list, not from the live inventory's size.
				ItemStack[] items = new ItemStack[serializedItems.size()];
				for (int i = 0; i < serializedItems.size(); i++)
				{

					String si = serializedItems.get(i);
					SerializableItemStack sis = SerializableItemStack.fromString(si);
					if (sis == null)
						items[i] = null;
					else
						items[i] = sis.toItemStack();

				}

				// The constructor snapshots the live inventory, and the next line replaces that
				// snapshot with the saved items. The timer restarts at load, so elapsed time is
				// not carried across restarts.
				Chest chest = new Chest(ch, regenTime);
				chest.setItemStack(items);
				this.chests.add(chest);

			}

		}

	}

	public void saveChests()
	{
		// createSection replaces the whole "chests" section, so removed chests disappear from the
		// file. customConfig must already have been set by loadChests.
		ConfigurationSection chestsConfig = this.customConfig.createSection("chests");
		for (int i = 0; i < chests.size(); i++)
		{
			Chest chest = chests.get(i);
			// Although named key, this string is stored as the location value; the section keys
			// are the list indexes 0, 1, 2 and so on.
			String key = loc2str(chest.getLocation());

			chestsConfig.set(i + ".location", key);
			chestsConfig.set(i + ".regenTime", chest.getRegenTime());

			ItemStack[] items = chest.getItems();
			String[] serializedItems = new String[items.length];
			for (int h = 0; h < items.length; h++)
			{
				ItemStack it = items[h];

				// An empty slot is written as the literal string "Empty".
				if (it == null)
					serializedItems[h] = "Empty";
				else
					serializedItems[h] = SerializableItemStack.toString(new SerializableItemStack(it));
			}
			chestsConfig.set(i + ".items", serializedItems);

		}
		try
		{
			customConfig.save(customConfigFile);
		}
		catch (IOException ex)
		{
			// A failed save is only logged, and the in-memory list is kept as it is.
			this.plugin.getLogger().log(Level.SEVERE, "Could not save config to " + customConfigFile, ex);
		}
	}

	public void onSetRegenChest(Player player, int time)
	{

		// Looks at the targeted block at most 8 blocks away; a null set of transparent types is
		// passed to getTargetBlock.
		Block selected = player.getTargetBlock(null, 8);
		if (selected != null && selected.getType() == Material.CHEST)
		{
			org.bukkit.block.Chest ch = (org.bukkit.block.Chest) selected.getState();
			// if a chest is set in the same location as a current one
			// override it rather than having two chests at the same location

			for (int i = 0; i < chests.size(); i++)
			{
				Chest tempChest = chests.get(i);

				if (ch.getLocation().equals(tempChest.getLocation()))
				{
					chests.remove(tempChest);
					// Steps back so that the element shifted into the removed slot is still
					// checked; removing index 2 of 4 moves the old index 3 down to 2.
					i--;
				}

			}

			// The chest's current contents become the regeneration template, and its timer starts
			// now.
			Chest chest = new Chest(ch, time);
			chests.add(chest);
			player.sendMessage("You have set a regen chest with the regen time of " + ChatColor.RED + time + ChatColor.WHITE + " minute(s).");
			saveChests();

			try
			{
				Metrics metrics = new Metrics(Bukkit.getServer().getPluginManager().getPlugin("ChestRegen"));
				Metrics.Graph graph = metrics.createGraph("Chests");
				graph.addPlotter(new Metrics.Plotter("RegenChests Created") {

					@Override
					public int getValue()
					{
						return 1;
					}

				});
			}
			catch (IOException e)
			{
				System.out.println(e.getMessage());
			}

		}
		else
		{
			player.sendMessage(ChatColor.RED + "Thats not a chest!");
		}
	}

	@Override
	public void run()
	{
		// Firing the event does not reset the timer. Only a handler calling regen does that, so an
		// unhandled due chest fires again on every run.
		for (Chest chest : this.chests)
		{
			if (chest.canRegen())
			{
				ChestRegenEvent event = new ChestRegenEvent(chest, RegenCause.SHEDULED);
				Bukkit.getServer().getPluginManager().callEvent(event);
				if (ChestRegen.DebugMode())
					System.out.println(" Chest.run ran");
			}

		}

	}

	public void regenCommand(Player player)
	{
		Block selected = player.getTargetBlock(null, 8);
		if (selected != null && selected.getType() == Material.CHEST)
		{
			org.bukkit.block.Chest ch = (org.bukkit.block.Chest) selected.getState();

			for (int i = 0; i < chests.size(); i++)
			{
				Chest tempChest = chests.get(i);

				if (ch.getLocation().equals(tempChest.getLocation()))
				{
					// Fires whether or not the interval has elapsed, and stops at the first chest
					// that matches.
					ChestRegenEvent event = new ChestRegenEvent(tempChest, RegenCause.INSTANTCOMMAND);
					Bukkit.getServer().getPluginManager().callEvent(event);
					player.sendMessage(ChatColor.GREEN + "RegenChest regenerated!");
					return;
				}
			}
			player.sendMessage(ChatColor.RED + "That's not a Regen Chest!");

		}
		else
		{
			player.sendMessage(ChatColor.RED + "That's not a Chest!");
		}
	}

	/**
	 * Fires for every chest regardless of its timer; the confirmation is sent even if handlers
	 * cancel the events.
	 */
	public void regenAll(Player player)
	{
		for (int i = 0; i < chests.size(); i++)
		{
			Chest tempChest = chests.get(i);
			ChestRegenEvent event = new ChestRegenEvent(tempChest, RegenCause.REGENALL);
			Bukkit.getServer().getPluginManager().callEvent(event);
		}
		player.sendMessage(ChatColor.GREEN + "All RegenChests Regenerated!");
	}

	public Location str2loc(String str)
	{
		// Example: "world:10:64:-3" gives world "world" at 10.0, 64.0 and -3.0. Fewer than four
		// parts throws ArrayIndexOutOfBoundsException, and non-numeric parts throw
		// NumberFormatException.
		String[] str2loc = str.split("\\:");
		Location loc = new Location(plugin.getServer().getWorld(str2loc[0]), 0, 0, 0);
		loc.setX(Double.parseDouble(str2loc[1]));
		loc.setY(Double.parseDouble(str2loc[2]));
		loc.setZ(Double.parseDouble(str2loc[3]));
		return loc;
	}

	public String loc2str(Location loc)
	{
		// getBlockX and the other two round down, so 10.7 becomes 10 and -3.2 becomes -4.
		return loc.getWorld().getName() + ":" + loc.getBlockX() + ":" + loc.getBlockY() + ":" + loc.getBlockZ();
	}

	/**
	 * HIGHEST runs after the lower priorities, so cancellations made earlier are seen through
	 * isCancelled.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void ChestBreak(BlockBreakEvent event)
	{
		Player player = event.getPlayer();

		if (!event.isCancelled() && event.getBlock() != null && event.getBlock().getType() == Material.CHEST)
		{
			org.bukkit.block.Chest ch = (org.bukkit.block.Chest) event.getBlock().getState();

			for (int i = 0; i < chests.size(); i++)
			{
				Chest tempChest = chests.get(i);

				if (ch.getLocation().equals(tempChest.getLocation()))
				{
					// With the permission, the entry is removed, the file is saved and the method
					// returns. Without it, the break is cancelled and the chest stays registered.
					if (player.hasPermission("ChestRegen.destroy"))
					{
						chests.remove(tempChest);
						i--;
						player.sendMessage(ChatColor.GRAY + "Congratulations " + player.getName() + ", you have succesfully deleted a RegenChest!");
						// save
						saveChests();
						try
						{
							Metrics metrics = new Metrics(Bukkit.getServer().getPluginManager().getPlugin("ChestRegen"));
							Metrics.Graph graph = metrics.createGraph("Chests");
							graph.addPlotter(new Metrics.Plotter("RegenChests Deleted") {

								@Override
								public int getValue()
								{
									return 1;
								}

							});
						}
						catch (IOException e)
						{
							System.out.println(e.getMessage());
						}
						return;
					}
					else
					{
						event.setCancelled(true);
						player.sendMessage(ChatColor.GRAY + "Sorry " + player.getName() + ", you do not have permission to delete this chest.");
					}
				}
			}
		}
	}
	
	/** Check if a location contains a RegenChest
	 * 
	 * @param location
	 * @return true if the location contains a Regenchest
	 */
	
	public boolean isRegenChest(Location location)
	{
		for (int i = 0; i < chests.size(); i++)
		{
			Chest tempChest = chests.get(i);
			
			// Location.equals also compares world, yaw and pitch, so the argument should be a
			// block's location such as getLocation returns.
			if (tempChest.getLocation().equals(location))
				return true;
		}
		return false;
		
	}
	
	/** Get a chest from a Location
	 * 
	 * @param location
	 * @return the regenchest at the given location, or null if there is none
	 */
	
	public Chest getChest(Location location)
	{
		for (int i = 0; i < chests.size(); i++)
		{
			Chest tempChest = chests.get(i);
			
			if (tempChest.getLocation().equals(location))
				return tempChest;
		}
		return null;
		
	}
	
	/** Add a RegenChest
	 * 
	 * @param chest
	 */
	public void addChest(Chest chest)
	{
		// There is no duplicate check and no save here; the chest reaches the file only on the
		// next saveChests.
		chests.add(chest);
	}
	
	

}
