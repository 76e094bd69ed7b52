/*
 * Lets a player with the chestregen.regenchest permission mark a chest for regeneration, with an
 * optional time argument, or every chest in their world when given "all" and the extra .all
 * permission. The arguments choose the regeneration time and the all flag. The command then hands
 * off to either pl.cr.allChunks or pl.cr.onSetRegenChest.
 */
package me.MeldeMex.ChestRegen.Commands;

import me.MeldeMex.ChestRegen.ChestRegen;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RegenChest implements CommandExecutor {

	ChestRegen pl = ChestRegen.getInstance();

	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
	{
		if (sender instanceof Player)
		{
			Player player = (Player)sender;

			if (player.hasPermission("chestregen.regenchest"))
			{
				int regentime = pl.DefaultRegenTime;
				boolean all = false;

				// A single argument is always parsed as the time as well, so for "all" the parse
				// fails, the error message follows the first one, and the default time stays.
				if (args.length == 1)
				{
					if (args[0].equalsIgnoreCase("all") && player.hasPermission("chestregen.regenchest.all"))
					{
						player.sendMessage(ChatColor.RED + "You did not enter an integer defaulting to " + ChatColor.DARK_RED + pl.DefaultRegenTime);
						all = true;
					}
					try
					{
						regentime = Integer.parseInt(args[0]);
					}
					catch (Exception e)
					{
						player.sendMessage(ChatColor.RED + "Error: You have entered an incorrect integer defaulting to " + ChatColor.DARK_RED + pl.DefaultRegenTime);
					}
				}
				else if (args.length == 2)
				{
					// With two arguments, the first must be "all" and the sender needs the .all
					// permission; without it nothing is set.
					if (args[0].equalsIgnoreCase("all") && player.hasPermission("chestregen.regenchest.all"))
					{
						all = true;
						try
						{
							regentime = Integer.parseInt(args[1]);
						}
						catch (Exception e)
						{
							player.sendMessage(ChatColor.RED + "Error: You have entered an incorrect integer defaulting to " + ChatColor.DARK_RED + pl.DefaultRegenTime);
						}
					}
					else if (!player.hasPermission("chestregen.regenchest.all"))
					{
						player.sendMessage(ChatColor.DARK_RED + "You do not have permission!");
						return true;
					}
				}

				// The current time in milliseconds is passed along as the start of the world-wide
				// run.
				if (all) pl.cr.allChunks(player.getWorld(), player, regentime, System.currentTimeMillis());
				else pl.cr.onSetRegenChest(player, regentime, false);
			}
			else player.sendMessage(ChatColor.DARK_RED + "You do not have permission!");
		}
		// Returning true in every case keeps Bukkit from printing the usage text, and senders that
		// are not players get no reply at all.
		return true;
	}
}
