/*
 * Handles the plugin's chest events and raw right-clicks on chests. A right-click on a chest known
 * to the regeneration manager either reports the time left, when the player sneaks, or is passed
 * on as a RegenChestOpenEvent. ChestRegenEvent is handled at MONITOR priority, after other
 * listeners may have cancelled it or swapped its items.
 */
package me.MeldeMex.ChestRegen.API;

import java.util.ArrayList;

import me.MeldeMex.ChestRegen.ChestRegen;
import me.MeldeMex.ChestRegen.RegenChest;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public class APIListener implements Listener {
    private ChestRegen plugin;
    ArrayList<String> players = new ArrayList<String>();

    public APIListener() {
        plugin = ChestRegen.getInstance();
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void chestRegen(ChestRegenEvent event) {
            if (event.isCancelled()) return;
            
    		// This compares references: if a listener supplied a different item list, the chest
    		// takes it; otherwise the chest is regenerated with a message that names the cause.
    		if (event.getRegeneratedItems() != event.getChest().getItems()) {
                event.getChest().setChestItems(event.getRegeneratedItems());
    		} else {
                RegenChest ch = event.getChest();
                switch(event.getRegenCause()) {
                case SHEDULED: ch.setRegenMessage("Scheduled regen"); break;
                case INSTANT: ch.setRegenMessage("Instant regen"); break;
                case REGENALL: ch.setRegenMessage("Player used /regenall"); break;
                case INSTANTCOMMAND: ch.setRegenMessage("Player used /regen "); break;
                case CUSTOM: ch.setRegenMessage("Third party regen"); break;
                }
                event.getChest().regen();
                plugin.r.setLastChestRegenerated(event.getChest());
    		}
    }
    @EventHandler(priority = EventPriority.MONITOR)
    public void chestOpen(RegenChestOpenEvent event) {
            if (event.isCancelled()) return;
    		
    }
    @EventHandler
    public void chestCall(PlayerInteractEvent event) {
    	if (event.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
    		if (event.getClickedBlock().getType().equals(Material.CHEST)) {
    			if (plugin.getRegeneration().isRegenChest(event.getClickedBlock().getLocation())) {
    				// Sneaking is used to query the timer; per-player-loot chests only cancel the
    				// click without a message.
    				if (event.getPlayer().isSneaking()) {
    					if (plugin.getRegeneration().getChest(event.getClickedBlock().getLocation()).perPlayerLoot()) {
    						event.setCancelled(true);
    						return;
    					}
    					long currentTime = System.currentTimeMillis();
    					long lastTime = plugin.getRegeneration().getChest(event.getClickedBlock().getLocation()).getLastTime();
    					long timeSinceLastUse = currentTime - lastTime;
    					// Regen time in minutes becomes milliseconds minus elapsed time. Example:
    					// 5 minutes with 90,000 ms elapsed gives 300,000 - 90,000 = 210,000 ms,
    					// shown as 3 minutes 30 seconds.
    					long difference = ((plugin.getRegeneration().getChest(event.getClickedBlock().getLocation()).getRegenTime()*1000*60)) - (timeSinceLastUse);
    					int seconds = (int) (difference / 1000) % 60;
    					int minutes = (int) ((difference / 1000 / 60) % 60);
    					// A negative difference, meaning the regen is overdue, is shown as 0.
    					// Minutes range from 0 to 59, so whole hours do not appear.
    					seconds = seconds>0 ? seconds:0;
    					minutes = minutes>0 ? minutes:0;
    					event.getPlayer().sendMessage(ChatColor.GREEN + "" + minutes + " minute(s) " + seconds + " second(s) until this chest regenerates");
    					event.setCancelled(true);
    					return;
    				}
    				// The new event carries the chest, the player and the original interact event.
    				RegenChestOpenEvent openEvent = new RegenChestOpenEvent(plugin.getRegeneration().getChest(event.getClickedBlock().getLocation()), event.getPlayer(), event);
    				Bukkit.getServer().getPluginManager().callEvent(openEvent);
    			}
    		}
    	}
    }
}
