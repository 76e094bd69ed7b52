/*
 * Loads item packs from ChestPacks.yml in the plugin data folder, copying the bundled resource
 * there when the file is missing, and keeps them in a list searched by name. The constructor runs
 * the load once. In each pack section, a Range key gives min and max, and every other key, written
 * as name|chance, becomes a SubGroup whose entries map a serialized item to a percent chance.
 * Calling loadItemPacks again appends packs to the same list rather than replacing them.
 */
package me.MeldeMex.ChestRegen.ItemPack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import me.MeldeMex.ChestRegen.ChestRegen;
import me.MeldeMex.ChestRegen.Util.SerializableItemStack;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class ItemPackManager {

	private ChestRegen plugin;
	private FileConfiguration customConfig = null;
	private File customConfigFile = null;
	private ArrayList<ItemPack> packs = new ArrayList<ItemPack>();
	
	public ItemPackManager(){
		this.plugin = ChestRegen.getInstance();
		loadItemPacks();
	}
	
	public void loadItemPacks(){
	    // The file is resolved only on the first call; later calls reuse it and just reload the
	    // YAML.
	    if (customConfigFile == null) {
	        customConfigFile = new File(plugin.getDataFolder(), "ChestPacks.yml");
	        if (!customConfigFile.exists()) {   
			    try {
					customConfigFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			    try(InputStream inputStream = getClass().getResourceAsStream("/ChestPacks.yml");
			    	OutputStream outputStream = new FileOutputStream(customConfigFile)){
			    	int read = 0;
			    	byte[] bytes = new byte[1024];
			    	while((read = inputStream.read(bytes)) != -1){
			    		outputStream.write(bytes, 0, read);
			    	}
			    }catch(Exception e){
			    	e.printStackTrace();
		        }
		    }
	    }
	    

	    customConfig = YamlConfiguration.loadConfiguration(customConfigFile);
		
	    ConfigurationSection packConfig = customConfig.getConfigurationSection("Packs");
	    if(!(customConfig == null || packConfig == null)){
	    	Set<String> keys = packConfig.getKeys(false);
	    	for(String s : keys){
	    		String range = packConfig.getString(s + ".Range");
	    		// Runs of non-digits become spaces, so a range such as "3-8" splits into 3 and 8.
	    		String[] minmax = range.replaceAll("[^0-9]+", " ").split(" ");
	    		int min = Integer.parseInt(minmax[0]);
	    		int max = Integer.parseInt(minmax[1]);
	    		
	    		ConfigurationSection g = customConfig.getConfigurationSection("Packs." + s);
	    		Set<String> gKeys = g.getKeys(false);
	    		ArrayList<SubGroup> groups = new ArrayList<SubGroup>();
	    		for(String st : gKeys){
	    			// The Range key is skipped case-insensitively; each remaining key is split on
	    			// | into group name and chance.
	    			if(!st.equalsIgnoreCase("range")){
	    				String[] chancename = st.split("\\|");
	    				String name = chancename[0];
	    				// The chance is a percent scaled to a fraction, so "name|25%" gives 0.25.
	    				Double chance = Double.parseDouble(chancename[1].replaceAll("[^0-9]+", " "))/100;
	    				ConfigurationSection it = customConfig.getConfigurationSection("Packs." + s + "." + st);
	    				Set<String> itKeys = it.getKeys(false);
	    				HashMap<ItemStack,Double> items = new HashMap<ItemStack,Double>();
	    				for(String i : itKeys){
	    					ItemStack item = SerializableItemStack.fromString(i).toItemStack();
	    					// Each item value is a percent string with % removed, so 40% becomes
	    					// 0.4.
	    					Double itemChance = Double.parseDouble(customConfig.getString("Packs." + s + "." + st + "." + i).replace("%", ""))/100;
	    					items.put(item, itemChance);
	    				}
	    				SubGroup sub = new SubGroup(name, chance, items);
	    				groups.add(sub);
	    			}
	    		}
	  
	    		ItemPack pack = new ItemPack(groups, s, min, max);
	    		packs.add(pack);
	    	}
	    }
	}	
	
	/**
	 * Returns the first pack with an exactly equal name, or null when none matches.
	 */
	public ItemPack getItemPack(String name){
		for(ItemPack i : packs){
			if(i.getName().equals(name)){
				return i;
			}
		}
		return null;
	}
	
	public boolean exists(String name){
		boolean yes = false;
		for(ItemPack i : packs){
			if(i.getName().equals(name)){
				yes = true;
			}
		}
		return yes;
	}
	
	public ArrayList<ItemPack> getItemPacks(){
		return packs;
	}
	
}
