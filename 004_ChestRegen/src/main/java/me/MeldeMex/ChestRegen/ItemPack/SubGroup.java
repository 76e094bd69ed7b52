/*
 * Holds a group's chance within its pack and a map of items to fractional chances; getRandomItem
 * sums those chances in map iteration order until they reach a random draw.
 */
package me.MeldeMex.ChestRegen.ItemPack;

import java.util.HashMap;

import org.bukkit.inventory.ItemStack;

public class SubGroup {

	private double chance;
	private HashMap<ItemStack, Double> items = new HashMap<ItemStack, Double>();
	private String name;
	
	public SubGroup(String name,double chance,HashMap<ItemStack, Double> items){
		this.name = name;
		this.chance = chance;
		this.items = items;
	}
	
	public double getChance(){
		return chance;
	}
	
	public ItemStack getRandomItem(){
		double r = Math.random();
		double p = 0;
		for(ItemStack i : items.keySet()){
			p+=items.get(i);
			if(r <= p){
				return i;
			}
		}
		return (ItemStack) items.keySet().toArray()[0];
	}
	
	
	
}
