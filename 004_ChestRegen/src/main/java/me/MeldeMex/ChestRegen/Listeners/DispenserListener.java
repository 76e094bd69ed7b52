/*
 * Keeps dispensers that DispenserUtil has registered as infinite working and intact. A dispensed
 * item is put back into the inventory, explosions leave the dispenser standing, and opening or
 * breaking it needs a permission. Each handler first checks that the block is a dispenser and asks
 * the util whether its location is registered. A permitted break also unregisters the location.
 */
package me.MeldeMex.ChestRegen.Listeners;

import me.MeldeMex.ChestRegen.ChestRegen;
import me.MeldeMex.ChestRegen.Util.DispenserUtil;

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
	
	private ChestRegen plugin = ChestRegen.getInstance();
	
	private DispenserUtil util = plugin.getDU();
	
	@EventHandler
	public void onDispence(BlockDispenseEvent event){
		if(event.getBlock().getType().equals(Material.DISPENSER)){
			if(!util.isInfDispenser(event.getBlock().getLocation())){
				return;
			}
		}else{
			return;
		}
		Dispenser disp = (Dispenser) event.getBlock().getState();
		Inventory inv = disp.getInventory();
		// Adding the dispensed item back into the dispenser's inventory replaces the one being
		// fired.
		inv.addItem(event.getItem());
	}
	
	@EventHandler
	public void onExplode(EntityExplodeEvent event){
		for(int i = 0; i < event.blockList().size(); i++){
			if(event.blockList().get(i).getType().equals(Material.DISPENSER)){
				if(util.isInfDispenser(event.blockList().get(i).getLocation())){
					// Removing an entry from the explosion's block list spares that block; i is
					// stepped back so the element shifted into this index is still checked.
					event.blockList().remove(i);
					i--;
				}
			}
		}
	}
	
	@EventHandler
	public void onInteract(PlayerInteractEvent event){
		if(event.getAction().equals(Action.RIGHT_CLICK_BLOCK) && event.getClickedBlock().getType().equals(Material.DISPENSER)){
			if(util.isInfDispenser(event.getClickedBlock().getLocation())){
				if(!event.getPlayer().hasPermission("chestregen.infdispenser.changeinv")){
					event.setCancelled(true);
					event.getPlayer().sendMessage(ChatColor.RED + "You may not open this infinite dispenser!");	
				}
			}
		}
	}
	
	@EventHandler
	public void onBlockBreak(BlockBreakEvent event){
		if(event.getBlock().getType().equals(Material.DISPENSER)){
			if(!util.isInfDispenser(event.getBlock().getLocation())){
				return;
			}
		}else{
			return;
		}
		// Without the remove permission the break is cancelled; otherwise the location is
		// unregistered after the message.
		if(!event.getPlayer().hasPermission("chestregen.infdispenser.remove")){
			event.setCancelled(true);
			event.getPlayer().sendMessage(ChatColor.RED + "You do not have permission to destroy this dispenser");
			return;
		}
		event.getPlayer().sendMessage(ChatColor.GREEN + "You have successfully removed an infinite dispenser");
		util.removeDispenser(event.getBlock().getLocation());
	}
	
}
