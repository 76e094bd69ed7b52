/*
 * Keeps an in-memory list of block locations marked as infinite dispensers, persisted in
 * dispensers.yml in the plugin's data folder. The constructor takes the plugin instance and loads
 * the list, where each entry is a "world:x:y:z" string under "dispensers.<key>.location".
 * addDispenser checks permission, block type and duplicates, then appends and rewrites the whole
 * section through saveDispensers. removeDispenser changes only the list, so the removal reaches
 * the file at the next save.
 */
package me.MeldeMex.ChestRegen.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.logging.Level;

import me.MeldeMex.ChestRegen.ChestRegen;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.fusesource.jansi.Ansi;

public class DispenserUtil {

	private ChestRegen plugin;
	/**
	 * getDispensers hands this same list to callers, so their changes affect lookups and saves.
	 */
	private ArrayList<Location> dispensers;

	/* Custom Config Stuff */

	private final String filename = "dispensers.yml";
	/**
	 * Set by loadDispensers; saveDispensers needs it, which the constructor ensures.
	 */
	private FileConfiguration customConfig = null;
	private File customConfigFile = null;

	public DispenserUtil()
	{
		// The plugin must be set before loading because the file path uses its data folder.
		plugin = ChestRegen.getInstance();
		dispensers = new ArrayList<Location>();

		loadDispensers();
	}

	/*
	 *  Grabs locations of dispensers
	 */
	public void loadDispensers()
	{
		// The file object is created once and reused by later loads and saves.
		if (customConfigFile == null)
			customConfigFile = new File(plugin.getDataFolder(), filename);

		customConfig = YamlConfiguration.loadConfiguration(customConfigFile);
		ConfigurationSection dispensersConfig = customConfig.getConfigurationSection("dispensers");
		if (customConfig != null && dispensers != null)
		{	

			if (dispensersConfig == null)
			{
				// A new file gets an empty section, so the key loop below finds nothing.
				customConfig.createSection("dispensers");
				dispensersConfig = customConfig.getConfigurationSection("dispensers");
			}	

			try
			{
				dispensersConfig.getKeys(false);
			} catch (Exception e) 
			{
				System.out.println("Keys are null");
				try {
					customConfig.save(customConfigFile);
				} catch (IOException ex) {
					this.plugin.getLogger().log(Level.SEVERE, "Could not save config to " + customConfigFile, ex);
				}
				loadDispensers();
			}

			// Each entry's location string is parsed by str2loc; the keys are used only for
			// lookup.
			Set<String> keys = dispensersConfig.getKeys(false);
			for (String key : keys)
			{
				Location loc = str2loc(dispensersConfig.getString(key + ".location"));
				dispensers.add(loc);
			}
		} else return;
		// The file is written back after loading, so a missing file is created with an empty
		// dispensers section.
		try {
			customConfig.save(customConfigFile);
		} catch (IOException ex) {
			this.plugin.getLogger().log(Level.SEVERE, "Could not save config to " + customConfigFile, ex);
		}
	}

	/*
	 * Save dispenser array to yml
	 */
	public void saveDispensers()
	{
		// createSection replaces the existing section, so the file is rebuilt from the list with
		// keys 0 to n-1 in list order.
		ConfigurationSection dispensersConfig = customConfig.createSection("dispensers");
		int i = 0;
		for (Location l : dispensers) {
			
			// A location whose world is null is skipped but still uses up its index; for the list
			// [A with no world, B] only "1.location" is saved.
			if (l.getWorld() == null)
			{
				this.plugin.getLogger().log(Level.SEVERE, Ansi.ansi().fg(Ansi.Color.RED).bold().toString()+ "World not loaded for dispenser: " + i + ". It will NOT save." + Ansi.ansi().fg(Ansi.Color.WHITE).boldOff().toString());
				System.out.println();
				i++;
				continue;
			}
			dispensersConfig.set(i + ".location", loc2str(l));
			i++;
		}
		try {
			customConfig.save(customConfigFile); 
		} catch (IOException ex) {
			this.plugin.getLogger().log(Level.SEVERE, "Could not save config to " + customConfigFile, ex);
		}

	}
	
	/*
	 * Converts string to location
	 */
	public Location str2loc(String str)
	{
		// Expects the loc2str format; "world:10:64:-5" gives x=10.0, y=64.0, z=-5.0, and the world
		// is null when no world of that name is loaded.
		String[] parts = str.split("\\:");

		Location loc = new Location(plugin.getServer().getWorld(parts[0]), 0, 0, 0);
		loc.setX(Double.parseDouble(parts[1]));
		loc.setY(Double.parseDouble(parts[2]));
		loc.setZ(Double.parseDouble(parts[3]));
		return loc;
	}
	
	/*
	 * Converts location to string
	 */
	public String loc2str(Location loc)
	{
		// Coordinates are floored to block values, so 10.7 becomes 10 and -5.3 becomes -6.
		return loc.getWorld().getName() + ":" + loc.getBlockX() + ":" + loc.getBlockY() + ":" + loc.getBlockZ();
	}

	/**
	 * Uses exact Location equality, so callers must pass a block location with whole-number
	 * coordinates.
	 */
	public boolean isInfDispenser(Location location){
		return dispensers.contains(location);
	}

	public boolean addDispenser(Block block, Player player) {
		if (!player.hasPermission("ChestRegen.InfDispenser"))
		{
			player.sendMessage(ChatColor.RED + "You do not have permission to create an Infinite Dispenser");
			return false;
		}
		if (!block.getType().equals(Material.DISPENSER))
		{
			player.sendMessage(ChatColor.RED + "That is not a dispenser!");
			return false;
		}
		// Rejects a block whose location is already in the list.
		for (int i = 0; i < dispensers.size(); i++) 
		{
			 Location loc = dispensers.get(i);
			if (block.getLocation().equals(loc))
			{
				player.sendMessage(ChatColor.RED+ "This is already an infinite dispenser!");
				return false;
			}
		}
		
		dispensers.add(block.getLocation());
		player.sendMessage(ChatColor.GREEN + "You have succesfully set an Infinite Dispenser!");
		// The whole list is written to the file right away.
		saveDispensers();
		
		return true;
	}
	
	public void removeDispenser(Location loc)
	{
		dispensers.remove(loc);
	}
	
	public ArrayList<Location> getDispensers()
	{
		return dispensers;
	}
}
