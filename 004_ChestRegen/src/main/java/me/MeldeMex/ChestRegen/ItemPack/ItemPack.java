/*
 * Builds a random item list for a named pack: a count is drawn between min and max, and each item
 * comes from a subgroup picked by cumulative chance.
 */
package me.MeldeMex.ChestRegen.ItemPack;

import java.util.ArrayList;

import org.bukkit.inventory.ItemStack;

public class ItemPack {

	private ArrayList<SubGroup> groups = new ArrayList<SubGroup>();
	private String name;
	private int min;
	private int max;
	
	public ItemPack(ArrayList<SubGroup> groups, String name, int min, int max){
		this.groups = groups;
		this.name = name;
		this.min = min;
		this.max = max;
	}
	
	public String getName(){
		return name;
	}
	
	public ArrayList<ItemStack> getItems(boolean single){
		int maxn = max;
		if(single && maxn > 27){
			maxn = 27;
		}
		if(maxn > 54){
			maxn = 54;
		}
		// Truncation keeps the count below maxn: with min 2 and max 10 it is 2 to 9; single caps
		// max at 27, otherwise at 54.
		int amount = (int) (Math.random() *  (maxn - min) + min);
		ArrayList<ItemStack> items = new ArrayList<ItemStack>();
		for(int i = 0;i<amount;i++){
			SubGroup g = getRandomGroup();
			items.add(g.getRandomItem());
		}
		return items;
	}
	
	private SubGroup getRandomGroup(){
		double r = Math.random();
		double p = 0;
		for(SubGroup g : groups){
			p+=g.getChance();
			if(r <= p){
				return g;
			}
		}
		return groups.get(0);
	}
	
}
