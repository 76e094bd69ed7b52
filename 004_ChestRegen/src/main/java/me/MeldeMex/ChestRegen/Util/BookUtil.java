/*
 * Stores written books in a YAML file under numbered keys "Books.<n>" and rebuilds book meta from
 * such a key. saveBook compares the given book with each stored entry by title, author and every
 * page, ignoring case, and returns the matching index; with no match it writes the book under the
 * next free index and saves the file. getBookMeta takes that index string and fills a fresh
 * written book's meta from the same keys.
 */
package me.MeldeMex.ChestRegen.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

public class BookUtil {

	/**
	 * Set by saveBook; getBookMeta's error message prints this field, so before saveBook has run
	 * it prints null.
	 */
	static File CustomConfigFile;
	static ArrayList<ItemStack> books = new ArrayList<ItemStack>();

	public String saveBook(BookMeta book) {

		CustomConfigFile = new File("./plugins/ChestRegen/Books.yml");
		FileConfiguration config = YamlConfiguration.loadConfiguration(CustomConfigFile);
		ConfigurationSection section = config.getConfigurationSection("Books");

		// Creating the section when absent lets the key count below start at zero for a new file.
		if (section == null) section = config.createSection("Books");

		boolean author = false, title = false, pages = false;
		// Stored entries are keyed by consecutive integers from 0, matching how new entries are
		// numbered below.
		for (int i = 0; i <= section.getKeys(false).size(); i++) {

			title = book.getTitle().equalsIgnoreCase(config.getString("Books." + i + ".Title"));
			author = book.getAuthor().equalsIgnoreCase(config.getString("Books." + i + ".Author"));

			// BookMeta pages are 1-based; the first mismatching page ends the comparison with
			// pages false.
			for (int b = 1; b <= book.getPageCount(); b++)
			{
				if (book.getPage(b).equalsIgnoreCase(config.getString("Books." + i + ".Pages." + b))) {
					pages = true; 
				} else
				{
					pages = false;
					break;
				}

			}
			// A stored book with a page past this book's last one is a longer book, not this one.
			if (title && author && pages && config.getString("Books." + i + ".Pages." + (book.getPageCount() + 1)) == null)
			{
				return i + "";
			}

		}
		// The next index equals the current entry count, so with entries 0, 1 and 2 stored the new
		// book goes under "Books.3".
		int amount = section.getKeys(false).size();
		config.set("Books." + amount + ".Author", book.getAuthor());
		config.set("Books." + amount + ".Title", book.getTitle());
		for (int i = 1; i <= book.getPageCount(); i++)
		{
			config.set("Books." + amount + ".Pages." + i, book.getPage(i));
		}

		// A failed save is only printed, and the index is still returned although the entry is not
		// on disk.
		try {
			config.save(CustomConfigFile);
		} catch (Exception e) {
			System.out.println("Error saving " + CustomConfigFile + " " + e);
		}

		return amount + "";

	}

	/**
	 * The argument is the entry index returned by saveBook. Any lookup failure returns an empty
	 * written-book meta.
	 */
	public static BookMeta getBookMeta(String string) {
		System.out.println(string);
		ItemStack book = new ItemStack(Material.WRITTEN_BOOK,1);
		BookMeta bookmeta = (BookMeta)book.getItemMeta();
		File saveLocation = new File("./plugins/ChestRegen/Books.yml");
		FileConfiguration config = YamlConfiguration.loadConfiguration(saveLocation);

		if (config.equals(null)) {
			
			try {
				config.save(saveLocation);
			} catch (Exception e) {
				System.out.println("Error saving " + CustomConfigFile + " " + e);
			}
			return bookmeta;
		}

		try {
			config.getString("Books." + string);
		} catch (Exception e) {
			return bookmeta;
		}

		// If the Pages section is missing, getKeys is called on null and the catch returns the
		// empty meta.
		try {
			config.getConfigurationSection("Books." + string + ".Pages").getKeys(true).size();
		} catch (Exception e) {
			return bookmeta;
		}

		bookmeta.setAuthor(config.getString("Books." + string + ".Author"));
		// The title has '&' color codes translated, so "&cTreasure" becomes a red title; the
		// author is used as stored.
		bookmeta.setTitle(ChatColor.translateAlternateColorCodes('&', config.getString("Books." + string + ".Title")));
		List<String> bookpages = new ArrayList<String>();
		// The page count is the number of keys under Pages; for pages 1 to 3 it is 3, and Pages.1
		// through Pages.3 are read in order.
		int amount = config.getConfigurationSection("Books." + string + ".Pages").getKeys(true).size() ;

		for (int i = 1; i <= (amount); i++) {
			bookpages.add(config.getString("Books." + string + ".Pages." + i));
		}

		bookmeta.setPages(bookpages);

		return bookmeta;

	}
}
