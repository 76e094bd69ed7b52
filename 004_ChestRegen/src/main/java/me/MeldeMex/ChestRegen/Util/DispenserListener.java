package me.MeldeMex.ChestRegen.util;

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

public class DispenserListener implements Listener {

    private ChestRegen plugin;
    private DispenserUtil util;

    /**
     * Both references are captured once here, so the plugin's DispenserUtil must already exist
     * when this listener is constructed.
     */
    public DispenserListener() {
        plugin = ChestRegen.getInstance();
        util = plugin.getDU();
    }

    /**
     * Puts the dispensed item back so that infinite dispensers never run out
     */
    @EventHandler
    public void onDispence(BlockDispenseEvent event) {
        if (event.getBlock().getType().equals(Material.DISPENSER)) {
            //Check to see if it is a infinite dispenser, and if it's not, end the event
            if (!util.isInfDispenser(event.getBlock().getLocation())) {
                return;
            }
            Dispenser disp = (Dispenser) event.getBlock().getState();
            Inventory inv = disp.getInventory();

            inv.addItem(event.getItem());
        }
    }

    /**
     * Keeps infinite dispensers from being destroyed by explosions
     */
    @EventHandler
    public void onExplode(EntityExplodeEvent event) {
        // After a removal, i is stepped back so that the element which shifted into slot i is not
        // skipped.
        for (int i = 0; i < event.blockList().size(); i++) {
            if (event.blockList().get(i).getType().equals(Material.DISPENSER) && util.isInfDispenser(event.blockList().get(i).getLocation())) {
                event.blockList().remove(i);
                i--;
            }
        }
    }

    /**
     * Prevents editing of this mock inventory
     */
    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // The action is checked first, so getClickedBlock is only called for RIGHT_CLICK_BLOCK,
        // where a block was clicked.
        if (!(event.getAction().equals(Action.RIGHT_CLICK_BLOCK) && event.getClickedBlock().getType().equals(Material.DISPENSER) && util.isInfDispenser(event.getClickedBlock().getLocation()))) {
            return;
        }
        // Holders of ChangeInventory may open the dispenser and edit its contents.
        if (event.getPlayer().hasPermission("ChestRegen.InfDispenser.ChangeInventory")) {
            return;
        }
        event.setCancelled(true);
        event.getPlayer().sendMessage(ChatColor.RED + "You may not open this infinite dispenser!");
    }

    /**
     * Prevents the destruction of infinite dispensers
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        if (event.getBlock().getType().equals(Material.DISPENSER)) {
            //Check to see if it is a infinite dispenser, and if it's not, end the event
            if (!util.isInfDispenser(event.getBlock().getLocation())) {
                return;
            }
            if (!event.getPlayer().hasPermission("ChestRegen.InfDispenser.Remove")) {
                //If the player doesn't have permission to destroy it
                event.setCancelled(true);
                event.getPlayer().sendMessage(ChatColor.RED + "You do not have permission to destroy this dispenser");
                return;
            }
            // removeDispenser only updates the in-memory list. dispensers.yml is rewritten on the
            // next saveDispensers call.
            event.getPlayer().sendMessage(ChatColor.GREEN + "You have successfully removed an infinite dispenser");
            //Remove the dispenser, so that it is no longer infinite
            util.removeDispenser(event.getBlock().getLocation());
        }
    }
}
