package me.MeldeMex.ChestRegen.API.Events;

import me.MeldeMex.ChestRegen.ChestRegen;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * An Example of how to use the Api
 * Any events imported from the Chest regen api must be called in the same way
 * or handle the events the same way as below.
 * if you do cancel the ChestRegenEvent then the chest wont regenerate.
 *
 */

public class APIListener implements Listener
{

	private ChestRegen plugin;
	

	public APIListener(ChestRegen pl)
	{
		this.plugin = pl;
	}
	
	/** Everytime a chest is about to regenerate
	 * If ItemStack[] in the ChestRegen event is not the same as the ItemStack[]
	 * stored by that chest than instead of
	 * regenerating the chest we put the event's ItemStack[] into the chest
	 * as its temp inventory.
	 * So basically if this event is not cancelled we always store or regenerate a
	 * RegenChest
	 */

	@EventHandler(priority = EventPriority.MONITOR)
	public void chestRegen(ChestRegenEvent event)
	{
		if (event.isCancelled())	return;
		// This compares array references, not contents: only the exact array the chest holds as
		// its items leads to regen(). Any other array, even one with equal contents, is put in as
		// a temporary inventory.
		if (event.getRegeneratedItems() != event.getChest().getItems())
			event.getChest().setTempInv(event.getRegeneratedItems());
		else
			event.getChest().regen();
		
	}
	/** Fired by chestCall below when a player right clicks a RegenChest.
	 */
	@EventHandler(priority = EventPriority.MONITOR)
	public void chestOpen(RegenChestOpenEvent event)
	{
		if (event.isCancelled())	return;
	}

	/** This is called directly from bukkits interact event
	 * so not very api friendly
	 * 
	 * By default this event isnt cancelled it is called and if all if statements
	 * pass it will fire the RegenChestOpenEvent from the API
	 */

	@EventHandler
	public void chestCall(PlayerInteractEvent event)
	{
		// getClickedBlock() is only read after the action is known to be RIGHT_CLICK_BLOCK, so a
		// block is always present when its type is checked.
		if (event.getAction().equals(Action.RIGHT_CLICK_BLOCK) && event.getClickedBlock().getType().equals(Material.CHEST))
			if (this.plugin.getCR().isRegenChest(event.getClickedBlock().getLocation()))
			{
				// The original interact event is passed along so RegenChestOpenEvent handlers can
				// reach it.
				RegenChestOpenEvent event2 = new RegenChestOpenEvent(this.plugin.getCR().getChest(event.getClickedBlock().getLocation()), event.getPlayer(), event);
				Bukkit.getServer().getPluginManager().callEvent(event2);

			}

	}

}
