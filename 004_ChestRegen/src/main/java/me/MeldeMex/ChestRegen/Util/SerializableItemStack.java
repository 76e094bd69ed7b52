/*
 * Converts a Bukkit item stack into plain fields and rebuilds an ItemStack from them. The fields
 * are a numeric type id, amount, durability, data byte, a map of enchantments keyed by Enchant,
 * and a name string. The public constructor reads a live stack, toString flattens an instance to a
 * pipe-separated line, and fromString parses that line back through the private constructor.
 * toItemStack then restores the enchantments, name, book contents and splash flag. The name string
 * has three meanings: a real display name, the sentinel "Not Renamed", or, for written books, the
 * reference returned by the book utility.
 */
package me.MeldeMex.ChestRegen.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.MeldeMex.ChestRegen.ChestRegen;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.Potion;

public class SerializableItemStack implements Serializable {
	private static final long serialVersionUID = 5768825289923890884L;
	private final int type;
	  private final int amount;
	  private final short damage;
	  private final byte data;
	  private final HashMap<Enchant, Integer> enchants;
	  private final String DisplayName;
	  /**
	   * Only the public constructor assigns this field, so it stays null on instances built by
	   * fromString.
	   */
	  Map<Enchantment, Integer> enchantments;

	  public SerializableItemStack(ItemStack stack) {
	    this.type = stack.getTypeId();
	    this.amount = stack.getAmount();
	    this.damage = stack.getDurability();
	    this.data = stack.getData().getData();
	    HashMap<Enchant, Integer> map = new HashMap<Enchant, Integer>();
	    // Enchanted books keep their enchantments as stored enchants in the book meta rather than
	    // as applied enchantments, so they are read from there.
	    if (stack.getType().equals(Material.ENCHANTED_BOOK)) {
	        EnchantmentStorageMeta bookmeta = (EnchantmentStorageMeta)stack.getItemMeta();
	        this.enchantments = bookmeta.getStoredEnchants();
	    } else {
	        this.enchantments = stack.getEnchantments();
	    }
	    for (Enchantment e : this.enchantments.keySet()) {
	      map.put(new Enchant(e), this.enchantments.get(e));
	    }
	    this.enchants = map;
	    if (!stack.getType().equals(Material.WRITTEN_BOOK)) {
	       if (stack.getItemMeta().getDisplayName() != null) {
	        this.DisplayName = stack.getItemMeta().getDisplayName();
	       }
	       else {
	    	   // toItemStack compares against this exact sentinel to decide whether to set a
	    	   // display name, so both places must use the same text.
	    	   this.DisplayName = "Not Renamed"; 
	       }
	    } else {
	        // written books store the saved book reference in place of the display name
	        this.DisplayName = ChestRegen.getInstance().getBookUtil().saveBook((BookMeta)stack.getItemMeta());
	    }
	  }

	  /**
	   * Used only by fromString; wraps each Bukkit enchantment in an Enchant, like the public
	   * constructor does.
	   */
	  @SuppressWarnings("deprecation")
	  private SerializableItemStack(int type, int amount, short damage, byte data, Map<Enchantment, Integer> enchantmentMap, String name) {
	    this.type = type;
	    this.amount = amount;
	    this.damage = damage;
	    this.data = data;
	    HashMap<Enchant, Integer> map = new HashMap<Enchant, Integer>();
	    for (Enchantment enchantment : enchantmentMap.keySet()) {
	      map.put(new Enchant(enchantment), enchantmentMap.get(enchantment));
	    }
	    this.enchants = map;
	    this.DisplayName = name;
	  }

	  /**
	   * Rebuilds the stack from the numeric id, amount, durability and data byte, then layers the
	   * metadata on top in type-specific ways.
	   */
	  public ItemStack toItemStack() {
	    ItemStack item = new ItemStack(this.type, this.amount, this.damage, this.data);
	    if (!item.getType().equals(Material.WRITTEN_BOOK)) {
	      HashMap<Enchantment, Integer> map = new HashMap<Enchantment, Integer>();
	      // Ordinary items take the enchantments through addUnsafeEnchantments, which keeps levels
	      // above the normal maximum; enchanted books get stored enchants with level restriction
	      // ignored.
	      if (!item.getType().equals(Material.ENCHANTED_BOOK)) {
	        for (Enchant cEnchantment : this.enchants.keySet()) {
	          map.put(cEnchantment.getEnchantMent(), this.enchants.get(cEnchantment));
	        }
	        item.addUnsafeEnchantments(map);
	      }
	      else {
	    	  EnchantmentStorageMeta bookmeta = (EnchantmentStorageMeta)item.getItemMeta();
	    	   for (Enchant cEnchantment : this.enchants.keySet()) {
	    		   bookmeta.addStoredEnchant(cEnchantment.getEnchantMent(), this.enchants.get(cEnchantment), true);
	    		   item.setItemMeta(bookmeta);
	    	   }
	      }
	      ItemMeta meta = item.getItemMeta();

	      if (!this.DisplayName.equals("Not Renamed")) {
	        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', this.DisplayName));
	      }
	      item.setItemMeta(meta);
	    } else {
	      // For written books, DisplayName holds the saved book reference, so the full book meta
	      // is looked up from it instead of only setting a name.
	      item.setItemMeta(BookUtil.getBookMeta(this.DisplayName));
	    }
	    if (item.getType().equals(Material.POTION)) {
		 	try {
			// damage values above 16000 mark splash potions
			if (this.damage > 16000) {
			 Potion pot = Potion.fromItemStack(item);
			pot.setSplash(true);
			pot.apply(item);
			}
			 } catch (Exception e) {
			 }	
		 }
	    return item;
	  }

	  /**
	   * Builds a line such as "276|1|0|0|[DAMAGE_ALL 5, DURABILITY 3]|&bSword"; the enchantment
	   * list uses ArrayList's bracketed, comma-space form, and an empty list gives "[]".
	   */
	  public static String toString(SerializableItemStack itemstack) {
	    String type = "" + itemstack.type;
	    String amount = "" + itemstack.amount;
	    String damage = "" + itemstack.damage;
	    String data = "" + itemstack.data;
	    ArrayList<String> pairs = new ArrayList<String>();
	    for (Enchant en : itemstack.enchants.keySet()) {
	      String enchantString = en.getEnchantMent().getName() + "/" + itemstack.enchants.get(en).toString();
	      pairs.add(enchantString);
	    }
	    ArrayList<String> enchantments = new ArrayList<String>();
	    for (String entry : pairs) {
	      // Each name/level pair becomes "NAME level", which fromString splits on whitespace.
	      String spaced = entry.replaceAll("/", " ");
	      enchantments.add(spaced);
	    }
	    return type + "|" + amount + "|" + damage + "|" + data + "|" + enchantments + "|" + itemstack.DisplayName;
	  }

	  public static SerializableItemStack fromString(String serialized) {
	    // The display name comes last and may itself hold '|', so the split stops at six fields.
	    String[] s = serialized.split("\\|", 6);
	    if (s.length <6) {
	    	return null;
	    }
	    // Malformed numbers throw NumberFormatException here; nothing in this method catches it.
	    int type = Integer.parseInt(s[0]);
	    int amount = Integer.parseInt(s[1]);
	    short damage = Short.parseShort(s[2]);
	    byte data = Byte.parseByte(s[3]);
	    String unformattedEnchantments = s[4];
	    String firstformat = unformattedEnchantments.replaceAll("\\[", "");
	    String secondformat = firstformat.replaceAll("\\]", "");
	    // For "[]" this leaves one empty entry, which the length check below skips, giving an
	    // empty map.
	    String[] enchantments = secondformat.split(", ");
	    Map<Enchantment, Integer> enc = new HashMap<Enchantment, Integer>();
	    for (String entry : enchantments) {
	      String[] pair = entry.split("\\s+");
	      if (pair.length == 2) {
	        @SuppressWarnings("deprecation")
			Enchantment key = Enchantment.getByName(pair[0]);
	        Integer value = Integer.valueOf(pair[1]);
	        enc.put(key, value);
	      }
	    }
	    return new SerializableItemStack(type, amount, damage, data, enc,s[5]);
	  }
}
