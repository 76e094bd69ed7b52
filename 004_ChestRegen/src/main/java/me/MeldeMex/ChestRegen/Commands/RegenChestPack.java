/*
 * Assigns a named item pack to the regen chest the player is looking at, or lists every pack name
 * when the argument count is not exactly one.
 */
package me.MeldeMex.ChestRegen.Commands;

import me.MeldeMex.ChestRegen.ChestRegen;
import me.MeldeMex.ChestRegen.ItemPack.ItemPack;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RegenChestPack implements CommandExecutor {

	ChestRegen pl = ChestRegen.getInstance();

	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
	{
		if (sender instanceof Player)
		{
			Player player = (Player)sender;

			if (player.hasPermission("chestregen.chestpack"))
			{
				if (args.length != 1)
				{
					StringBuilder s = new StringBuilder();

					// Names are joined with trailing spaces in the order the packs were loaded.
					for (ItemPack p : pl.getIP().getItemPacks())
					{
						s.append(p.getName() + " ");
					}

					player.sendMessage(ChatColor.GREEN + "Available ChestPacks: " + ChatColor.DARK_GREEN + s.toString());

					return true;
				}

				// The target is the block in the player's line of sight up to 8 blocks away, and
				// the success message appears only when setChestPack returns true.
				if (pl.r.setChestPack(args[0], player.getTargetBlock(null, 8).getLocation(), player)) player.sendMessage(ChatColor.GREEN + "Successfully set RegenChest to use '" + args[0] + "' chestpack!");
			}
			else player.sendMessage(ChatColor.DARK_RED + "You do not have permission!");

		}

		return true;
	}
}
