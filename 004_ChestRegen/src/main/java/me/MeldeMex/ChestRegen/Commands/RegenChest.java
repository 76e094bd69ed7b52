package me.MeldeMex.ChestRegen.Commands;

import me.MeldeMex.ChestRegen.ChestRegen;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * This class handles all command execution for the /RegenChest command
 */
public class RegenChest implements
        CommandExecutor {

    //Creating an instance of the main plugin
    ChestRegen pl = ChestRegen.getInstance();

    /**
     * Always returns true, so Bukkit never shows the usage text. A sender that is not a player
     * gets no reply at all.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        //If a PLAYER is sending the command
        if (sender instanceof Player) {
            //Creating instnce of the player
            Player player = (Player) sender;
            //If the player has the permission (ChestRegen.regen)
            if (player.hasPermission("ChestRegen.regen")) {
                //Integer to hold the regen time
                int regenTime = pl.DefaultRegenTime;
                //Creating a bolean to check if the command says 'all'
                boolean all = false;
                //If the args (arguments) are 1 IE /regenChest 30 or /regenChest all
                if (args.length == 1) {
                    //If the first argument (args[0]) is 'all' ( IE /Regenchest all ); like two arguments, it needs ChestRegen.setall
                    if (args[0].equalsIgnoreCase("all")) {
                        if (!player.hasPermission("ChestRegen.setall")) {
                            player.sendMessage(ChatColor.DARK_RED + "You do not have permission!");
                            return true;
                        }
                        //They failed to enter an integer, so every chest in the world gets the default time
                        player.sendMessage(ChatColor.RED + "You did not enter an integer defaulting to " + ChatColor.DARK_RED + pl.DefaultRegenTime);
                        all = true;
                    } else {
                        // If parsing fails, regenTime keeps the default, so the single-chest regen
                        // below still runs with it. Negative numbers parse without error.
                        try {
                            //If the arguments (arg[0]) is not all make it the regenTime 
                            regenTime = Integer.parseInt(args[0]);
                        } //Error catcher
                        catch (Exception e) {
                            player.sendMessage(ChatColor.RED + "Error: You have entered an incorrect integer defaulting to " + ChatColor.DARK_RED + pl.DefaultRegenTime);
                        }
                    }
                } else if (args.length == 2) {
                    //If the player enter 2 values for the command check if the first value says all and if they have ChestRegen.setall so they can regen every chest in the world
                    if (args[0].equalsIgnoreCase("all") && player.hasPermission("ChestRegen.setall")) {
                        // all is only set when the first argument is "all" and the player also
                        // holds ChestRegen.setall.
                        all = true;
                        // Parse failures leave regenTime at the default, and the whole-world regen
                        // still runs.
                        try {
                            //Get the regen time by making the seconds arguments the integer
                            regenTime = Integer.parseInt(args[1]);
                        } //Error cachter
                        catch (Exception e) {
                            player.sendMessage(ChatColor.RED + "Error: You have entered an incorrect integer defaulting to " + ChatColor.DARK_RED + pl.DefaultRegenTime);
                        }
                    } //The first value is not 'all' or the player lacks ChestRegen.setall: nothing is set
                    else {
                        player.sendMessage(ChatColor.DARK_RED + "You do not have permission!");
                        return true;
                    }
                }
                //If all = true regen every chest in the world
                if (all) {
                    // With no arguments, or three or more, regenTime stays at the default and all
                    // stays false, so only the single-chest branch is reached. The current time is
                    // passed in as of when the command ran.
                    pl.r.allChunks(player.getWorld(), player, regenTime, System.currentTimeMillis(), "", false);
                } //else regen the one chest or dispenser
                else {
                    pl.r.onSetRegenChest(player, regenTime, false, false, "");
                }
            } else {
                //Player does not have permission
                player.sendMessage(ChatColor.DARK_RED + "You do not have permission!");
            }
        }
        return true;

    }
}
