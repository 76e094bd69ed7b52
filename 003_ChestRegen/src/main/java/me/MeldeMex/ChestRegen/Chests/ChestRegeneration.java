/*
 * Keeps the list of regen chests, stores it in chests.yml in the plugin folder, and refills due
 * chests from a repeating timer. The constructor starts the timer and loads the saved chests.
 * Plugin commands add a chest or regenerate one or all of them, and a break handler removes
 * chests. Adding and removing both rewrite the whole file through saveChests, which stores each
 * chest under its list index with a world:x:y:z location, its period and one string per slot.
 * loadChests must run before saveChests, because it creates the configuration that saving writes
 * into.
 */
package me.MeldeMex.ChestRegen.Chests;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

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

public class ChestRegeneration implements Runnable, Listener{
	
	private ArrayList <Chest> chests; 
	
	private ChestRegen plugin;
	
	private final String filename = "chests.yml";
	private FileConfiguration customConfig = null;
	private File customConfigFile = null;

	public ChestRegeneration(ChestRegen instance) {
		plugin = instance;

		chests = new ArrayList <Chest>();

		// 1200 ticks is 60 seconds at 20 ticks per second, so a chest can regenerate up to a
		// minute after it becomes due. The task runs on the main server thread, like the commands
		// and events that change the list.
		plugin.getServer().getScheduler().runTaskTimer(plugin,
				this, 0L, 1200L);
		
		loadChests();

	}

	@SuppressWarnings("deprecation")
	public void loadChests() {
		// If the file does not exist, the loaded configuration has no chests section and the
		// method returns with the list empty.
		if (customConfigFile == null)
			customConfigFile = new File(plugin.getDataFolder(), filename);

		customConfig = YamlConfiguration.loadConfiguration(customConfigFile);
		
		ConfigurationSection chestsConfig = customConfig.getConfigurationSection("chests");

		if (customConfig == null ||chestsConfig == null)
			return;
		
		// The keys are the list indices written by saveChests ("0", "1", ...); only their sub-keys
		// are read.
		Set<String> keys = chestsConfig.getKeys(false);

		org.bukkit.block.Chest ch;

		for (String key : keys) 
		{
			Location loc = str2loc(chestsConfig.getString(key + ".location"));
		
				// A world that is not loaded leaves the location without one; there is no block then.
				Block block = loc.getWorld() == null ? null : loc.getBlock();
			
				
				 
				// Entries whose world is not loaded or whose block is no longer a chest are
				// skipped. The next saveChests rewrites the section without them.
				if (block != null && block.getState() instanceof org.bukkit.block.Chest) 
				{
					ch = (org.bukkit.block.Chest) block.getState();
					
					int regenTime = chestsConfig.getInt(key + ".regenTime");

					// Load the saved inventory
					List<String> serializedItems = chestsConfig
					.getStringList(key + ".items");

					// One slot per saved string, so empty slots between items keep their
					// positions; a string that fromString turns into null becomes an empty slot.
					ItemStack[] items = new ItemStack[serializedItems.size()];

					for (int i = 0; i < serializedItems.size(); i++) 
					{	
					String si = serializedItems.get(i);
					SerializableItemStack sis = SerializableItemStack.fromString(si);
					
					if (sis == null) {
						items[i] = null;
					} 
					else 
					{
						items[i] = sis.toItemStack();
					}		
				   }

					// The constructor snapshots the chest's current contents, and setItemStack
					// then replaces them with the saved template. The period restarts from load
					// time.
					Chest chest = new Chest(ch, regenTime);
		 			chest.setItemStack(items);
					chests.add(chest);
			   }
						}
	}

	public void saveChests() 
	{
		// createSection replaces the whole section, so chests removed from the list, and entries
		// skipped at load, disappear from the file.
		ConfigurationSection chestsConfig = customConfig.createSection("chests");
		
		for (int i = 0; i < chests.size(); i++)
		{			
			Chest chest = chests.get(i);
			
			// For example, a chest at block 10, 64, -3 in world "world" is stored as
			// "world:10:64:-3", and str2loc turns that back into a location equal to the block's.
			String key = loc2str(chest.getLocation());
			
		    chestsConfig.set(i + ".location", key);
			chestsConfig.set(i + ".regenTime", chest.getRegenTime());
			
			ItemStack[] items = chest.getItems();
			String[] serializedItems = new String[items.length];
			
			for (int h = 0; h < items.length; h++) 
			{
				ItemStack it = items[h];
				
				if (it == null) 
				{
					// The placeholder keeps the string list as long as the inventory, so slot
					// indices survive a reload.
					serializedItems[h] = "Empty";
				} else {
					serializedItems[h] = new SerializableItemStack(it).toString();
				}
				
			}
			
			chestsConfig.set(i + ".items", serializedItems);
		}

		// On failure the in-memory list is kept and the error is only logged.
		try {
			customConfig.save(customConfigFile);
		} catch (IOException ex) {
		     plugin.getLogger().log(Level.SEVERE, "Could not save config to "
		    		 + customConfigFile, ex);
		   }
	}

	

	@SuppressWarnings("deprecation")
	public void onSetRegenChest(Player player, int time) {
		// Looks up to 8 blocks along the line of sight; with a null set, only air is treated as
		// see-through.
		Block selected = player.getTargetBlock(null, 8);
		
		if (selected != null && selected.getType() == Material.CHEST) 
		{
			org.bukkit.block.Chest ch = (org.bukkit.block.Chest) selected.getState();
		// Drops any entry already at this location, so running the command again replaces the old
		// period and template instead of adding a second entry. i-- makes the loop revisit the
		// index that the next entry shifted into.
		for (int i = 0; i < chests.size(); i++) 
		{
			Chest tempChest = chests.get(i);
			
			if (ch.getLocation().equals(tempChest.getLocation())) 
			{
				chests.remove(tempChest);
				i--;
			}
		}
		
		Chest chest = new Chest(ch, time);
			chests.add(chest);
		player.sendMessage("You have set a regen chest with the regen time of "
	         + ChatColor.RED + time + ChatColor.WHITE + " minute(s).");
		 	
		saveChests();
		//Metrics stats//
		try {
	         Metrics metrics = new Metrics(Bukkit.getServer().getPluginManager().getPlugin("ChestRegen"));
	 
	         Metrics.Graph graph = metrics.createGraph("Chests");
	         graph.addPlotter(new Metrics.Plotter("RegenChests Created") {
	 
	             @Override
	             public int getValue() {
	                 return 1;
	             }
	         
	         });
	 
	            
	         metrics.start();
	     } catch (IOException e) {
	         System.out.println(e.getMessage());
	     }
		}
		else {
		player.sendMessage(ChatColor.RED + "Thats not a chest!");
		}
	}

	@Override
	public void run() {
		// regen leaves the list unchanged, so the for-each loop can run over it directly.
		for (Chest chest : chests) 
		{
			if (chest.canRegen()) 
			{
				chest.regen();
				if (ChestRegen.DebugMode ()) 
					{
						System.out.println (" Chest.run ran");
					}
		       }
      }
	}
	
	@SuppressWarnings("deprecation")
	public void regenCommand(Player player){
		  Block selected = player.getTargetBlock(null, 8);
	      if (selected != null && selected.getType() == Material.CHEST){
	    	  org.bukkit.block.Chest ch = (org.bukkit.block.Chest) selected.getState();
	  		for (int i = 0; i < chests.size(); i++) 
	  		{
	  			Chest tempChest = chests.get(i);
	  			
	  			if (ch.getLocation().equals(tempChest.getLocation())) 
	  			{
	  			// A forced regen also resets this chest's timer, so its next timed regen comes a
	  			// full period later.
	  			tempChest.regen();
	  			player.sendMessage("RegenChest regenerated!");
	  			return;
	  			 }
	  		}
	  		player.sendMessage(ChatColor.RED + "That's not a Regen Chest!");
	  		return;
	      }
	      player.sendMessage(ChatColor.RED + "That's not a Chest!");
		}
	

	/**
	 * Every chest's timer restarts here as well.
	 */
	public void regenAll(Player player){
		for (int i = 0; i < chests.size(); i++) 
  		{
  			Chest tempChest = chests.get(i);
  			
  			tempChest.regen();
  		}
  		player.sendMessage("All RegenChests Regenerated");
	}
	
	/**
	 * Expects "world:x:y:z". A world name that is not loaded gives a location with a null world,
	 * which loadChests checks for.
	 */
	public Location str2loc(String str){
		String[] str2loc = str.split("\\:");
		Location loc = new Location(plugin.getServer().getWorld(str2loc[0]), 0,0,0);													 
		loc.setX(Double.parseDouble(str2loc[1]));
		loc.setY(Double.parseDouble(str2loc[2]));
		loc.setZ(Double.parseDouble(str2loc[3]));
		return loc;
	}
	
	/**
	 * Block coordinates are floored (x -3.2 becomes -4), so the string names the block that
	 * contains the location.
	 */
	public String loc2str(Location loc){
		return loc.getWorld().getName() + ":" + loc.getBlockX() + ":" + loc.getBlockY() + ":" + loc.getBlockZ();
	}
	
	/**
	 * HIGHEST priority runs after lower priorities, so the cancel below decides the outcome. A
	 * break that a lower priority already cancelled is left alone.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	@SuppressWarnings("deprecation")		 
	   public void ChestBreak(BlockBreakEvent event) {
		 Player player = event.getPlayer();
		 if (event.isCancelled() || event.getBlock() == null)
			 return;
	     if (event.getBlock().getType() == Material.CHEST)
    {	
	    	 org.bukkit.block.Chest ch = (org.bukkit.block.Chest) event
					.getBlock().getState();

			for (int i = 0; i < chests.size(); i++) 
			{
				Chest tempChest = chests.get(i);

			if (ch.getLocation().equals(tempChest.getLocation())) 
			{
				// With permission, the entry is removed, the file is rewritten and the return ends
				// the search. Without it, the break is cancelled, so the block and its entry both
				// stay.
				if(player.hasPermission("ChestRegen.destroy")) {
				chests.remove(tempChest);
				i--;	
				player.sendMessage(ChatColor.GRAY + "Congratulations " + player.getName() + ", you have succesfully deleted a RegenChest!");
				saveChests();
				//Metrics stats//
				try {
			         Metrics metrics = new Metrics(Bukkit.getServer().getPluginManager().getPlugin("ChestRegen"));
			 
			         Metrics.Graph graph = metrics.createGraph("Chests");
			         graph.addPlotter(new Metrics.Plotter("RegenChests Deleted") {
			 
			             @Override
			             public int getValue() {
			                 return 1;
			             }
			 
			         });
			 
			            
			         metrics.start();
			     } catch (IOException e) {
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
    
}
