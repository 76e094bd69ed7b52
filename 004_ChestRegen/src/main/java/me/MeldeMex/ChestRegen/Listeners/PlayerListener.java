/*
 * Handles player use of regenerating chests from the plugin's Regeneration registry.
 * Right-clicking a registered chest whose regen time is zero or less fires a ChestRegenEvent with
 * cause INSTANT, and explosions leave registered chests standing. For per-player chests, the
 * RegenChestOpenEvent is cancelled and the chest's items are copied into the player's inventory
 * instead. Each player's last redemption time is stored on the chest. On quit, entries whose
 * stored time is zero are dropped.
 */
package me.MeldeMex.ChestRegen.Listeners;

import java.util.ArrayList;
import java.util.List;

import me.MeldeMex.ChestRegen.API.ChestRegenEvent;
import me.MeldeMex.ChestRegen.API.RegenCause;
import me.MeldeMex.ChestRegen.API.RegenChestOpenEvent;
import me.MeldeMex.ChestRegen.ChestRegen;
import me.MeldeMex.ChestRegen.RegenChest;
import me.MeldeMex.ChestRegen.Regeneration;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class PlayerListener implements Listener{

	private Regeneration r = ChestRegen.getInstance().getRegeneration();
	
	@EventHandler
	public void ChestOpen(PlayerInteractEvent event){
		if(event.getAction().equals(Action.RIGHT_CLICK_BLOCK)){
			if(!(event.getClickedBlock().getType().equals(Material.CHEST))){
				return;
			}
		}else{
			return;
		}	
		if(!r.isRegenChest(event.getClickedBlock().getLocation())){
			return;
		}
		RegenChest chest = r.getChest(event.getClickedBlock().getLocation());
		// Only regen times of zero or below trigger the event here.
		if(chest.getRegenTime()<=0){
			ChestRegenEvent e = new ChestRegenEvent(chest, RegenCause.INSTANT);
			Bukkit.getServer().getPluginManager().callEvent(e);
		}		
	}
	
	@EventHandler
	public void chestExplode(EntityExplodeEvent event){
		for(int i = 0; i < event.blockList().size(); i++){
			if(event.blockList().get(i).getType().equals(Material.CHEST) && r.isRegenChest(event.blockList().get(i).getLocation())){
				// Stepping i back after a removal keeps the shifted element from being skipped.
				event.blockList().remove(i);
				i--;
			}
		}
	}
	
	@EventHandler
	public void onOpen(RegenChestOpenEvent event){
		// Chests without per-player loot are left uncancelled by this handler.
		if(!event.getChest().perPlayerLoot()){
			return;
		}
		// A regen time of -1 marks a chest each player may redeem only once, since any stored
		// entry for the name blocks further use.
		if(event.getChest().getRegenTime() == -1){
			//One use!
			RegenChest chest = event.getChest();
			event.setCancelled(true);
			if(chest.exists(event.getPlayer().getName())){
				event.getPlayer().sendMessage(ChatColor.RED + "This is a one use chest!");
				//Send message that its a one use chest
				return;
			}
			// The player's empty slots must be at least the chest's filled slots; with 3 free and
			// 5 filled, the message asks for 2 more.
			if(slots(event.getPlayer().getInventory(), true) < slots(event.getChest().getInventory(), false)){
				event.getPlayer().sendMessage(ChatColor.RED + "You do not have enough room in your inventory to redeem the items in this chest!");
				event.getPlayer().sendMessage(ChatColor.RED + "You need " + ChatColor.DARK_RED + (slots(event.getChest().getInventory(), false) - slots(event.getPlayer().getInventory(), true)) +  ChatColor.RED + " more open slots");
				return;
				//Send an error for not enough spaced
			}else{
				for(ItemStack stack : event.getChest().getItems()){
					if(stack != null){
						event.getPlayer().getInventory().addItem(stack);
					}
				}
				event.getPlayer().updateInventory();
				event.getPlayer().sendMessage(ChatColor.GREEN + "You have succesfully redeemed the items in this chest");
				// Recording the time marks the name as used, which the exists check above relies
				// on.
				chest.setPlayer(event.getPlayer().getName(), System.currentTimeMillis());
				return;
			}
		}else{
			//It's not a one use chest
			RegenChest chest = event.getChest();
			event.setCancelled(true);
			// Space is checked before the first visit and the time, so a player with a full
			// inventory gets the space message even while still waiting.
			if(slots(event.getPlayer().getInventory(), true) < slots(event.getChest().getInventory(), false)){
				event.getPlayer().sendMessage(ChatColor.RED + "You do not have enough room in your inventory to redeem the items in this chest!");
				event.getPlayer().sendMessage(ChatColor.RED + "You need " + ChatColor.DARK_RED + (slots(event.getChest().getInventory(), false) - slots(event.getPlayer().getInventory(), true)) +  ChatColor.RED + " more open slots");
				return;
				//Send an error for not enough spaced
			}
			// A player with no stored time gets the items at once, with no wait.
			if(!(chest.exists(event.getPlayer().getName()))){
				for(ItemStack stack : event.getChest().getItems()){
					if(stack != null){
						event.getPlayer().getInventory().addItem(stack);
					}
				}
				event.getPlayer().updateInventory();
				event.getPlayer().sendMessage(ChatColor.GREEN + "You have succesfully redeemed the items in this chest");
				chest.setPlayer(event.getPlayer().getName(), System.currentTimeMillis());
				return;
			}
			long currentTime = System.currentTimeMillis();
			long lastTime = chest.getPlayer(event.getPlayer().getName());
			// Elapsed milliseconds are turned into minutes to compare with the regen time, which
			// is in minutes.
			float timeSinceLastUse = (currentTime - lastTime)/60000F;
			
			if(timeSinceLastUse >= event.getChest().getRegenTime()){
				for(ItemStack stack : event.getChest().getItems()){
					if(stack != null){
						event.getPlayer().getInventory().addItem(stack);
					}
				}
				event.getPlayer().updateInventory();
				event.getPlayer().sendMessage(ChatColor.GREEN + "You have succesfully redeemed the items in this chest");
				chest.setPlayer(event.getPlayer().getName(), System.currentTimeMillis());
				return;
			}else{
				//Tell you its not regened yet
				event.getPlayer().sendMessage(ChatColor.RED + "Please wait " + ChatColor.DARK_RED + (event.getChest().getRegenTime() - (int)timeSinceLastUse) +  ChatColor.RED + " minute(s) before you open this chest");
				return;
			}
			
		}
	}

	
	@EventHandler
	public void onLogOut(PlayerQuitEvent event){
		Player player = event.getPlayer();
		for(int i = 0; i < r.getChests().size(); i++){
			if(r.getChests().get(i).perPlayerLoot() && r.getChests().get(i).exists(player.getName())){
				// Only entries holding a stored time of zero are removed; real redemption times
				// are kept across logouts.
				if(r.getChests().get(i).getPlayer(player.getName()) == 0){
					r.getChests().get(i).removePlayer(player.getName());
				}
			}
		}
	}
	
	/**
	 * Counts slots that are null or air. With empty true it returns that count; otherwise it
	 * returns the size minus that count, i.e. the filled slots. For a 27-slot chest with 5 items,
	 * true gives 22 and false gives 5.
	 */
	public int slots(Inventory in, boolean empty){
		List<Integer> slots = new ArrayList<Integer>();
		for(int i = 0; i < in.getSize(); i++){
			if(in.getItem(i) == null || in.getItem(i).getType() == Material.AIR){
				slots.add(i);
			}
		}
		if(empty){
			return slots.size();
		}else{
			return (in.getSize() - slots.size());
		}
		
	}
	
}
