/*
 * Captures an ItemStack's numeric type id, amount, durability, data byte and enchantments in a
 * Serializable form. It converts back to an ItemStack, or to and from a pipe-delimited text line.
 * Enchantments are held as Enchant keys mapped to levels. toString writes them by name with the
 * level after a space, and fromString parses that text back into a map before calling the private
 * constructor.
 */
package me.MeldeMex.ChestRegen.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;

public class SerializableItemStack
  implements Serializable
{
  private static final long serialVersionUID = 6776211649581419628L;
  private final int type;
  private final int amount;
  private final short damage;
  private final byte data;
  private final HashMap<Enchant, Integer> enchants;

  public SerializableItemStack(ItemStack is)
  {
    this.type = is.getTypeId();
    this.amount = is.getAmount();
    this.damage = is.getDurability();
    this.data = is.getData().getData();
    HashMap<Enchant, Integer> map = new HashMap<Enchant, Integer>();
    Map<Enchantment, Integer> enchantments = is.getEnchantments();
	for (Enchantment enchantment : enchantments.keySet()) {
      map.put(new Enchant(enchantment), enchantments.get(enchantment));
    }
    this.enchants = map;
  }
  
  /**
   * Used by fromString; wraps each parsed Enchantment key in Enchant the same way the public
   * constructor does.
   */
  private SerializableItemStack(int type, int amount, short damage, byte data, Map<Enchantment, Integer> enchantments) {
	this.type = type;
	this.amount = amount;
	this.damage = damage;
	this.data = data;
	HashMap<Enchant, Integer> map = new HashMap<Enchant, Integer>();
	for (Enchantment enchantment : enchantments.keySet()) {
		map.put(new Enchant(enchantment), enchantments.get(enchantment));
	}
	this.enchants = map;
}

public ItemStack toItemStack()
  {
    ItemStack item = new ItemStack(this.type, this.amount, this.damage, this.data);
    HashMap<Enchantment, Integer> map = new HashMap<Enchantment, Integer>();
    for (Enchant cEnchantment : this.enchants.keySet()) {
      map.put(cEnchantment.getEnchantMent(), this.enchants.get(cEnchantment));
    }
    // addUnsafeEnchantments applies the stored levels without checking whether each enchantment
    // suits this item type or its normal level range.
    item.addUnsafeEnchantments(map);
    return item;
  }

  public static String toString(SerializableItemStack itemstack)
  {
    String type = Integer.toString(itemstack.type);
    String amount = Integer.toString(itemstack.amount);
    String damage = Short.toString(itemstack.damage);
    String data = Byte.toString(itemstack.data);
    ArrayList<String> blah = new ArrayList<String>();
    Iterator<Enchant> enchantIterator = itemstack.enchants.keySet().iterator();
    while (enchantIterator.hasNext()) {
      Enchant en = enchantIterator.next();
      // Each entry is first built as "NAME/level"; the loop below turns the slash into a space,
      // giving "NAME level".
      String Enchantment1 = String.valueOf(en.getEnchantMent().getName()) + "/" + itemstack.enchants.get(en).toString();
      blah.add(Enchantment1);
    }
    ArrayList<String> newblah = new ArrayList<String>();
    Iterator<String> blahIterator = blah.iterator();
    while (blahIterator.hasNext()) {
      String s = blahIterator.next();
      String s3 = s.replaceAll("/", " ");
      newblah.add(s3);
    }
    // ArrayList.toString adds brackets and ", " separators, so a result looks like "1|64|0|0|[NAME
    // 3, OTHER 1]", and an item with no enchantments ends in "[]".
    return String.valueOf(type) + "|" + amount + "|" + damage + "|" + data + "|" + newblah;
  }

  public static SerializableItemStack fromString(String penis) {
    String[] s = penis.split("\\|");
    // Any count other than five fields gives null, while a non-numeric field throws
    // NumberFormatException from the parse calls below.
    if (s.length != 5) return null;
    int typed = Integer.parseInt(s[0]);
    int amountd = Integer.parseInt(s[1]);
    short damaged = Short.parseShort(s[2]);
    byte datad = Byte.parseByte(s[3]);
    String unformattedEnchantments = s[4];
    String firstformat = unformattedEnchantments.replaceAll("\\[", "");
    String secondformat = firstformat.replaceAll("\\]", "");
    // For "[]" this yields a single empty string, which the length check below skips.
    String[] enchantments = secondformat.split(", ");
    Map<Enchantment, Integer> enc = new HashMap<Enchantment, Integer>();
	for (String c : enchantments) {
      String[] moreformat = c.split("\\s+");
      // Entries that do not split into exactly a name and a level are dropped silently.
      if (moreformat.length == 2) {
        Enchantment en = Enchantment.getByName(moreformat[0]);
        int i = Integer.parseInt(moreformat[1]);
        enc.put(en, i);
      }
    }
    return new SerializableItemStack(typed, amountd, damaged, datad, enc);
  }
}
