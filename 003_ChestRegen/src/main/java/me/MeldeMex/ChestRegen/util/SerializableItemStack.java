/*
 * Stores an item as four numbers (type id, amount, durability and data byte) that Java
 * serialization can write, or that toString turns into a space-separated line which fromString
 * reads back.
 */
package me.MeldeMex.ChestRegen.util;

import java.io.Serializable;

import org.bukkit.inventory.ItemStack;

public class SerializableItemStack implements Serializable
{

	private final int type;
	private final int amount;
	private final short damage;
	private final byte data;

	public SerializableItemStack(int type, int amount, short damage, byte data)
	{
		this.type = type;
		this.amount = amount;
		this.damage = damage;
		this.data = data;
	}

	public SerializableItemStack(ItemStack item)
	{
		type = item.getTypeId();
		amount = item.getAmount();
		damage = item.getDurability();
		// Only these four values are kept, so other item properties such as display names are not
		// carried over.
		data = item.getData().getData();
	}

	public static SerializableItemStack fromString(String string)
	{
		if ((string == null) || (string.isEmpty()))
			return null;
		// Input must be exactly four numbers separated by single spaces, e.g. "1 64 0 0"; any
		// other count, or any part that fails to parse, returns null.
		String[] parts = string.trim().split(" ");
		try
		{
			if (parts.length != 4)
				return null;
			int type = Integer.parseInt(parts[0]);
			int amount = Integer.parseInt(parts[1]);
			short damage = Short.parseShort(parts[2]);
			byte data = Byte.parseByte(parts[3]);
			return new SerializableItemStack(type, amount, damage, data);
		} catch (NumberFormatException e)
		{
		}

		return null;
	}

	public ItemStack toItemStack()
	{
		return new ItemStack(type, amount, damage, data);
	}

	@Override
	public String toString()
	{
		return type + " " + amount + " " + damage + " " + data;
	}
}
