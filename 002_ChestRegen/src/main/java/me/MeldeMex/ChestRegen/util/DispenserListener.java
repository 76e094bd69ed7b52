/*
 * Keeps registered infinite dispensers stocked and guarded. Every handler first checks that the
 * block is a dispenser at a location that DispenserUtil reports as infinite. A dispense puts the
 * item back, an explosion leaves the block standing, and only players with the matching permission
 * can open or break it. A break that is allowed also removes the location from the registry.
 */
package me.MeldeMex.ChestRegen.util;

import me.MeldeMex.ChestRegen.ChestRegen;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Dispenser;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;

public class DispenserListener implements Listener{
	/**
	 * Field initializers run when the listener is built, so the plugin instance and its
	 * DispenserUtil must already exist; the util is read once.
	 */
	private ChestRegen plugin = ChestRegen.getInstance();
	private DispenserUtil util = plugin.getDU();
	@EventHandler
	public void onDispence(BlockDispenseEvent event) {
		if (event.getBlock().getType().equals(Material.DISPENSER)) {
			if (!util.isInfDispenser(event.getBlock().getLocation())) return;
			Dispenser disp = (Dispenser) event.getBlock().getState();
			Inventory inv = disp.getInventory();
			// Putting the dispensed item back into the inventory refills the dispenser's stock
			// each time it fires.
			inv.addItem(event.getItem());
		}
	}
	@EventHandler
	public void onExplode(EntityExplodeEvent event) {
		for(int i = 0 ; i < event.blockList().size() ; i++) {
			if (event.blockList().get(i).getType().equals(Material.DISPENSER) && util.isInfDispenser(event.blockList().get(i).getLocation())) {
				event.blockList().remove(i);
				// Removing an entry shifts later ones left, so stepping back rechecks the same
				// index; with [A, D, B] and D registered, D goes and B is still checked.
				i--;
			}
		}
	}
	@EventHandler
	public void onInteract(PlayerInteractEvent event) {
		if (event.getAction().equals(Action.RIGHT_CLICK_BLOCK) && event.getClickedBlock().getType().equals(Material.DISPENSER) && util.isInfDispenser(event.getClickedBlock().getLocation())) {
			if (event.getPlayer().hasPermission("chestregen.infdispenser.changeinv")) return;
			event.setCancelled(true);
			event.getPlayer().sendMessage(ChatColor.RED+"You may not open this infinite dispenser!");
		}
	}
	@EventHandler
	public void onBlockBreak(BlockBreakEvent event) {
		if (event.getBlock().getType().equals(Material.DISPENSER)) {
			if (!util.isInfDispenser(event.getBlock().getLocation())) return;
			if (!event.getPlayer().hasPermission("chestregen.infdispenser.remove")) {
				event.setCancelled(true);
				event.getPlayer().sendMessage(ChatColor.RED+"You do not have permission to destroy this dispenser");
			}else {
				event.getPlayer().sendMessage(ChatColor.GREEN+"You have successfully removed an infinite dispenser");
				// The location is removed from the registry only after the permission check, and
				// the break itself goes ahead.
				util.removeDispenser(event.getBlock().getLocation());
			}
		}
	}
}
