/*
 * Holds a named pack of weighted subgroups and rolls a random list of items from them, drawing one
 * item from a chosen subgroup per roll.
 */
package me.MeldeMex.ChestRegen.ItemPack;

import java.util.ArrayList;

import org.bukkit.inventory.ItemStack;

public class ItemPack {

	private ArrayList<SubGroup> groups = new ArrayList<SubGroup>();
	private String name;
	private int min;
	private int max;

	public ItemPack(ArrayList<SubGroup> groups, String name, int min, int max)
	{
		this.groups = groups;
		this.name = name;
		this.min = min;
		this.max = max;
	}

	public String getName()
	{
		return name;
	}

	public ArrayList<ItemStack> getItems()
	{
		// Truncation gives a count from min up to max minus one, e.g. min 2, max 5 yields 2, 3 or
		// 4.
		int amount = (int)(Math.random() * (max - min) + min);
		ArrayList<ItemStack> items = new ArrayList<ItemStack>();

		for (int i = 0; i < amount; i++)
		{
			SubGroup group = getRandomGroup();
			items.add(group.getRandomItem());
		}

		return items;
	}

	// Picks a group weighted by its chance; falls back to the first group
	private SubGroup getRandomGroup()
	{
		double r = Math.random();
		double p = 0;

		for (SubGroup group : groups)
		{
			// Chances accumulate, so with 0.3 and 0.5 a roll of 0.6 passes the first group and
			// lands on the second.
			if (r <= (p += group.getChance()))
			{
				return group;
			}
		}

		// Used when the chances sum below the roll; an empty group list throws here.
		return groups.get(0);
	}

}
