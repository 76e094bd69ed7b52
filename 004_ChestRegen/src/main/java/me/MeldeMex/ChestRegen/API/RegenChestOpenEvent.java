/*
 * Carries a player's right-click on a regen chest to listeners, together with the chest, the
 * player and the interact event behind it. The cancelled state is not stored here; it is read from
 * and written to the wrapped interaction, so cancelling either event cancels both.
 */
package me.MeldeMex.ChestRegen.API;

import me.MeldeMex.ChestRegen.RegenChest;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Fired when a player right-clicks a regen chest. Cancelling it cancels the interaction it wraps, so
 * the chest stays shut.
 */
public class RegenChestOpenEvent extends Event implements Cancellable {
	private static final HandlerList handlers = new HandlerList();
	private RegenChest chest;
	private Player player;
	private PlayerInteractEvent interact;

	public RegenChestOpenEvent(RegenChest chest, Player player, PlayerInteractEvent interact) {
		this.chest = chest;
		this.player = player;
		this.interact = interact;
	}

	public RegenChest getChest() {
		return chest;
	}

	public Player getPlayer() {
		return player;
	}

	@Override
	public boolean isCancelled() {
		// This delegates to the interact event, so a cancel set earlier by an interact listener
		// already shows here.
		return interact.isCancelled();
	}

	@Override
	public void setCancelled(boolean cancel) {
		interact.setCancelled(cancel);
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
