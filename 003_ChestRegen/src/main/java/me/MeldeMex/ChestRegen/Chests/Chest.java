/*
 * A regen chest pairs a block chest with a template of item stacks and a period in minutes. The
 * template is copied when the chest is registered, or replaced from saved data. regen clears the
 * live inventory, writes fresh copies of the template back and restarts the period.
 * ChestRegeneration polls canRegen every minute and calls regen when it is due.
 */
package me.MeldeMex.ChestRegen.Chests;

import me.MeldeMex.ChestRegen.ChestRegen;
import me.MeldeMex.ChestRegen.Metrics.Metrics;

import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Chest {
	 
	private int regenTime;
	private long lastRegenTime;
	private org.bukkit.block.Chest chest;
	private ItemStack[] items;
	// Regens of all chests since the plugin started, reported by the "Chests Regenerated" plotter.
	private static int regenCount = 0;

	public Chest(org.bukkit.block.Chest ch, int time) {
		regenTime = time;
		// The period starts at creation, so a new chest first regenerates regenTime minutes later.
		lastRegenTime = System.currentTimeMillis();
		chest = ch;
		Inventory inv = chest.getInventory();
		
		ItemStack[] tempInv = inv.getContents();
		setItemStack(tempInv);
	}

	public boolean canRegen() {
		long currentTime = System.currentTimeMillis();
		// Converts elapsed milliseconds to minutes: 270000 ms gives 4.5, which is below a
		// regenTime of 5, so the chest waits for the next check.
		float timeSinceLastRegen = (currentTime - lastRegenTime) / 60000F;
		if (ChestRegen.DebugMode()) {
			System.out.println (" Can.Regen Loaded");
			    }

		if (timeSinceLastRegen >= regenTime)
			return true;
		return false;
	}

	public void setItemStack(ItemStack [] tempInv) {
		// Null slots stay null, so slot positions and the array length match the source.
		items = new ItemStack[tempInv.length];
		
		for (int i = 0; i < tempInv.length; i++) 
		{
			ItemStack is = tempInv[i];
			
			if (is != null)
				items[i] = is.clone();
		}
	}

	public void setRegenTime(int time) {
		regenTime = time;
	}

	public int getRegenTime() {
		return regenTime;
	}

	public void regen() {
		lastRegenTime = System.currentTimeMillis();
		
		chest.getInventory().clear();
		
		// Clones again so the stored template stays separate from the stacks placed in the chest,
		// which players can then change or take.
		ItemStack[] tempInv = new ItemStack[items.length];
		
		for (int i = 0; i < items.length; i++) 
		{
			ItemStack is = items[i];
			
			if (is != null)
				tempInv[i] = is.clone();
		}
		
		chest.getInventory().setContents(tempInv);
		System.out.println ("{ChestRegen} " + ChestRegen.RegenMessage());
		
		
		//Metrics stats//
		// The plugin's one Metrics instance gets the graph on the first regen only; its plotter
		// reports the running count.
		Metrics metrics = ChestRegen.getInstance().getMetrics();
		if (regenCount++ == 0 && metrics != null) {
	         Metrics.Graph graph = metrics.createGraph("Chests");
	         graph.addPlotter(new Metrics.Plotter("Chests Regenerated") {
	 
	             @Override
	             public int getValue() {
	                 return regenCount;
	             }
	 
	         });
	     }
	}
	


	public Location getLocation() {
		return chest.getLocation();
	}

	public ItemStack[] getItems() {
		return items;
	}

	
	
	
}
