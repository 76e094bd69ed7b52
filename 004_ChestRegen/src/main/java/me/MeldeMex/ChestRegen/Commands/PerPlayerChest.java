/*
 * Lets a player with chestregen.regenchest.perplayer set a per-player regen chest, taking an
 * optional time argument that falls back to the default regen time.
 */
package me.MeldeMex.ChestRegen.Commands;

import me.MeldeMex.ChestRegen.ChestRegen;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PerPlayerChest implements CommandExecutor {

	ChestRegen pl = ChestRegen.getInstance();

	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
	{
		if (sender instanceof Player)
		{
			Player player = (Player)sender;

			if (player.hasPermission("chestregen.regenchest.perplayer"))
			{
				int regentime = pl.DefaultRegenTime;

				// Only a single argument is read; any other count silently uses the default time.
				if (args.length == 1)
				{
					try
					{
						regentime = Integer.parseInt(args[0]);
					}
					catch (Exception e)
					{
						player.sendMessage(ChatColor.RED + "Error: You have entered an incorrect integer defaulting to " + ChatColor.DARK_RED + pl.DefaultRegenTime);
					}
				}
				// Runs even after a failed parse, with the default time.
				pl.r.onSetRegenChest(player, regentime, true, false, "");
			}
			else player.sendMessage(ChatColor.DARK_RED + "You do not have permission!");
		}
		return true;
	}
}
