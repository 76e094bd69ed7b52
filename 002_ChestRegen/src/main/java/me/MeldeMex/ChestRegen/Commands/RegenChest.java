package me.MeldeMex.ChestRegen.Commands;

import me.MeldeMex.ChestRegen.ChestRegen;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RegenChest implements CommandExecutor {
	ChestRegen pl = ChestRegen.getInstance();
	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player) sender;
			if (player.hasPermission("chestregen.regenchest")) {
				// The default applies when no time is given or the argument does not parse.
				int regenTime = pl.DefaultRegenTime;
				boolean all = false;
				if (args.length == 1) {
					if (args[0].equalsIgnoreCase("all")) {
						// A lone "all" needs the .all permission and always uses the default time.
						if (!player.hasPermission("chestregen.regenchest.all")) {
							player.sendMessage(ChatColor.DARK_RED+"You do not have permission!");
							return true;
						}
						player.sendMessage(ChatColor.RED+"You did not enter an integer defaulting to "+ChatColor.DARK_RED+pl.DefaultRegenTime);
						all = true;
					} else {
						try {
							regenTime = Integer.parseInt(args[0]);
						} catch (Exception e) {
							player.sendMessage(ChatColor.RED+"Error: You have entered an incorrect integer defaulting to "+ChatColor.DARK_RED+pl.DefaultRegenTime);
						}
					}
				}else if(args.length == 2) {
					// Two arguments act on every chest only when the first is "all" and the player
					// holds the .all permission. Without it nothing is set; with it and another
					// first argument, all stays false and the single-chest path below runs with
					// the default time.
					if (args[0].equalsIgnoreCase("all") && player.hasPermission("chestregen.regenchest.all")) {
						all = true;
						try {
							regenTime = Integer.parseInt(args[1]);
						} catch (Exception e) {
							player.sendMessage(ChatColor.RED+"Error: You have entered an incorrect integer defaulting to "+ChatColor.DARK_RED+pl.DefaultRegenTime);
						}
					} else if (!player.hasPermission("chestregen.regenchest.all")) {
						player.sendMessage(ChatColor.DARK_RED+"You do not have permission!");
						return true;
					}
				}
				if(all) {
					pl.cr.allChunks(player.getWorld(), player, regenTime, System.currentTimeMillis());
				}else {
					pl.cr.onSetRegenChest(player, regenTime, false);
				}
			}else {
				player.sendMessage(ChatColor.DARK_RED+"You do not have permission!");
			}
		}
		// Always true, so Bukkit never shows the usage text.
		return true;
	}
}
