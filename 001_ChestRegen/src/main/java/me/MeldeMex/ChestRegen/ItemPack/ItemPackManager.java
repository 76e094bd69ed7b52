/*
 * Loads item packs from ChestPacks.yml in the plugin's data folder, first copying the bundled
 * default into it when the file is absent. Each key under "Packs" becomes an ItemPack with a
 * numeric range and subgroups. Each subgroup key holds a name and a percentage chance, and maps
 * item strings to their own percentage chances. The parsed packs stay in one list that the lookup
 * methods search by exact name.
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

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class ItemPackManager {
	private ChestRegen plugin;
	private FileConfiguration customConfig = null;
	private File customConfigFile = null;

	private ArrayList<ItemPack> packs = new ArrayList<ItemPack>();

	public ItemPackManager()
	{
		this.plugin = ChestRegen.getInstance();
		loadItemPacks();
	}

	public void loadItemPacks()
	{
		// The file is resolved only on the first call; later calls reuse it and just re-read it.
		if (customConfigFile == null)
		{
			customConfigFile = new File(plugin.getDataFolder(), "ChestPacks.yml");

			if (!customConfigFile.exists())
			{
				try
				{
					customConfigFile.createNewFile();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				// Fills the new empty file with the bundled default; both streams are closed when
				// the copy ends. Copy errors are ignored, which can leave the file empty.
				try (InputStream link = (getClass().getResourceAsStream("/ChestPacks.yml"));
					OutputStream out = new FileOutputStream(customConfigFile))
				{
					int read = 0;
					byte[] bytes = new byte[1024];

					while ((read = link.read(bytes)) != -1)
					{
						out.write(bytes, 0, read);
					}
				}
				catch (Exception e)
				{
				}
			}
		}

		customConfig = YamlConfiguration.loadConfiguration(customConfigFile);

		ConfigurationSection packConfig = customConfig.getConfigurationSection("Packs");

		// With no "Packs" section nothing is loaded and the pack list stays as it was.
		if ((customConfig == null) || (packConfig == null)) { return;

		}

		Set<String> keys = packConfig.getKeys(false);

		for (String s : keys)
		{
			String range = packConfig.getString(s + ".Range");
			// Every run of non-digits becomes a space, so "1-5" gives ["1","5"]; a value starting
			// with a non-digit gives an empty first element, which fails to parse.
			String[] minmax = range.replaceAll("[^0-9]+", " ").split(" ");

			int min = Integer.parseInt(minmax[0]);
			int max = Integer.parseInt(minmax[1]);

			ConfigurationSection g = customConfig.getConfigurationSection("Packs." + s);
			Set<String> gKeys = g.getKeys(false);
			ArrayList<SubGroup> groups = new ArrayList<SubGroup>();

			for (String st : gKeys)
			{
				if (st.equalsIgnoreCase("range")) continue;

				// Group keys have the form "name|chance"
				String[] chancename = st.split("\\|");
				String name = chancename[0];
				// A chance part of "25%" becomes "25 ", which parses as 25 after trimming and is
				// then divided down to 0.25.
				Double chance = Double.parseDouble(chancename[1].replaceAll("[^0-9]+", " ")) / 100;

				ConfigurationSection it = customConfig.getConfigurationSection("Packs." + s + "." + st);
				Set<String> itKeys = it.getKeys(false);
				HashMap<ItemStack, Double> items = new HashMap<ItemStack, Double>();

				for (String i : itKeys)
				{
					ItemStack item = StoredItemStack.fromString(i).toItemStack();
					// The item's value is a percentage string, so "50%" becomes 0.5.
					Double itemChance = Double.parseDouble(customConfig.getString("Packs." + s + "." + st + "." + i).replace("%", "")) / 100;
					items.put(item, itemChance);
				}

				SubGroup sub = new SubGroup(name, chance, items);
				groups.add(sub);
			}

			ItemPack pack = new ItemPack(groups, s, min, max);
			// The list is never cleared, so calling loadItemPacks again appends every pack a
			// second time.
			packs.add(pack);
		}
	}

	/**
	 * Returns the first pack whose name matches case-sensitively, or null when none does.
	 */
	public ItemPack getItemPack(String name)
	{
		for (ItemPack i : packs)
		{
			if (i.getName().equals(name)) return i;
		}
		return null;
	}

	public boolean exists(String name)
	{
		boolean yes = false;

		for (ItemPack i : packs)
		{
			if (i.getName().equals(name)) yes = true;
		}

		return yes;
	}

	/**
	 * Hands out the live list, so changes made by callers affect later lookups.
	 */
	public ArrayList<ItemPack> getItemPacks()
	{
		return packs;
	}
}
