package me.MeldeMex.ChestRegen.API;

import me.MeldeMex.ChestRegen.RegenChest;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/**
 * Fired when a regen chest is about to regenerate; other plug-ins may listen to it or call it with
 * RegenCause.CUSTOM. Cancelling it stops the regen. The regenerated items are the chest's own item
 * array, so APIListener can tell whether a listener swapped them.
 */
public class ChestRegenEvent extends Event implements Cancellable {
	/**
	 * Bukkit requires one static handler list per event class, returned by both getHandlers and
	 * getHandlerList.
	 */
	private static final HandlerList handlers = new HandlerList();
	private RegenChest chest;
	private RegenCause cause;
	private ItemStack[] items;
	private boolean cancelled;

	public ChestRegenEvent(RegenChest chest, RegenCause cause) {
		this.chest = chest;
		this.cause = cause;
		// The array is taken once, here. APIListener later compares it by reference with a fresh
		// getItems() call.
		this.items = chest.getItems();
	}

	public RegenChest getChest() {
		return chest;
	}

	public RegenCause getRegenCause() {
		return cause;
	}

	public ItemStack[] getRegeneratedItems() {
		return items;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	/**
	 * Bukkit looks up this static method by name when listeners of the event are registered.
	 */
	public static HandlerList getHandlerList() {
		return handlers;
	}
}
