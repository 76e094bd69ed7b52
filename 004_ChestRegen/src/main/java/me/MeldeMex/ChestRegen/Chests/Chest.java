/*
 * Tracks one world chest, a cloned snapshot of its contents and a regeneration interval in
 * minutes, and can write that snapshot back into the block's inventory. The constructor captures
 * the chest's current contents through setItemStack and starts the timer. canRegen compares the
 * minutes since the last regeneration against the interval. regen restarts the timer, writes a
 * fresh clone of the snapshot back, logs a configurable message and registers a metrics plotter.
 * setTempInv writes a supplied array instead and leaves both the snapshot and the timer unchanged.
 */
package me.MeldeMex.ChestRegen.Chests;

import java.io.IOException;

import me.MeldeMex.ChestRegen.ChestRegen;
import me.MeldeMex.ChestRegen.Metrics.Metrics;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Chest
{

	/**
	 * Interval in whole minutes that canRegen compares against.
	 */
	private int regenTime;
	/**
	 * Epoch milliseconds of the last regen call, or of construction; setTempInv does not update
	 * it.
	 */
	private long lastRegenTime;
	private org.bukkit.block.Chest chest;
	/**
	 * Snapshot in which each non-null slot is a clone and each empty slot stays null.
	 */
	private ItemStack[] items;
	
	public Chest(org.bukkit.block.Chest ch, int time)
	{
		regenTime = time;
		lastRegenTime = System.currentTimeMillis();
		chest = ch;
		Inventory inv = chest.getInventory();
		ItemStack[] tempInv = inv.getContents();
		this.setItemStack(tempInv);
	}
	public boolean canRegen()
	{
		long currentTime = System.currentTimeMillis();
		// minutes since the last regeneration
		float timeSinceLastRegen = (currentTime - this.lastRegenTime) / 60000.0F;
		if(ChestRegen.DebugMode())
			System.out.println("Can.Regen Loaded");
		// Example: with regenTime 5, 330000 ms elapsed gives 5.5 minutes and returns true, while
		// 240000 ms gives 4.0 and returns false; a regenTime of 0 is true at once.
		if (timeSinceLastRegen >= this.regenTime)
			return true;
		else
			return false;	
	}
	/**
	 * Replaces the snapshot with a same-length array of clones; tempInv must not be null.
	 */
	public void setItemStack(ItemStack[] tempInv)
	{
		this.items = new ItemStack[tempInv.length];

		for (int i = 0; i < tempInv.length; i++)
		{
	        ItemStack is = tempInv[i];
	        if (is != null)
	            this.items[i] = is.clone();
		 }
	}
	public void setRegenTime(int time)
	{
		regenTime = time;
	}
	public int getRegenTime()
	{
		return regenTime;
	}
	
	
	
	public void regen()
	{

		// The timer restarts first, so the next canRegen measures from this call.
		lastRegenTime = System.currentTimeMillis();
		
		//clear chest inv
		chest.getInventory().clear();
		
		//create temp inv
		ItemStack[] tempInv = new ItemStack[this.items.length];
		// Cloning again means the stored snapshot array and its stacks are never passed to
		// setContents themselves.
		for (int i = 0; i < items.length; i++)
		{
	        ItemStack is = this.items[i];
	        if (is != null)
	            tempInv[i] = is.clone();
		 }
		// give clone of saved ItemStack array of chest contents
		
		chest.getInventory().setContents(tempInv);
		// replaceAll treats "chestlocation" as a regular expression; the coordinates are printed
		// as doubles, for example "world X: 10.0 Y: 64.0 Z: -3.0".
		String RegenMessage = "{ChestRegen} " + ChestRegen.RegenMessage().replaceAll("chestlocation", this.getLocation().getWorld().getName() + " X: " + this.getLocation().getX() + " Y: " + this.getLocation().getY() + " Z: " + this.getLocation().getZ());
		if (ChestRegen.regenMsgEnabled())
			System.out.println(RegenMessage);
		try
		{
		    // An IOException here is only printed; the inventory has already been restored by
		    // then.
		    Metrics metrics = new Metrics(Bukkit.getServer().getPluginManager().getPlugin("ChestRegen"));
		    Metrics.Graph graph = metrics.createGraph("Chests");
		    graph.addPlotter(new Metrics.Plotter("Chests Regenerated") {

		        @Override
		        public int getValue() {
		            return 1;
		        }

		    });
		}
		catch (IOException e)
		{
	        System.out.println(e.getMessage());
		}
		
	}
	
	public Location getLocation()
	{
		return chest.getLocation();
	}

	public ItemStack[] getItems()
	{
		return this.items;
	}
	
	/** Stores As Temporary inventory, giving ItemStack inv is not the same as
	 * the ItemStack clone given at the creation of the chest.
	 * this clears the chest of all inventory and then gives it the temp inv.
	 * @param inv
	 */
	public void setTempInv(ItemStack[] inv)
	{
		chest.getInventory().clear();
		// The array is used as given, without cloning, and the stored snapshot keeps its old
		// contents.
		chest.getInventory().setContents(inv);
		try
		{
		    Metrics metrics = new Metrics(Bukkit.getServer().getPluginManager().getPlugin("ChestRegen"));
		    Metrics.Graph graph = metrics.createGraph("Chests");
		    graph.addPlotter(new Metrics.Plotter("Chests Regenerated") {

		        @Override
		        public int getValue() {
		            return 1;
		        }

		    });
		}
		catch (IOException e)
		{
	        System.out.println(e.getMessage());
		}

	}
	
 
	
	
	
}
