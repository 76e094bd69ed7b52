/*
 * Dispatches each /cr subcommand typed by a player. The first argument picks a branch. The
 * remaining arguments go either to a newly created subcommand executor or to an action run
 * directly on the plugin's shared regeneration and dispenser objects after a permission check. No
 * argument, "help" or any unrecognised word prints the usage list.
 */
package me.MeldeMex.ChestRegen.Commands;

import java.util.Arrays;

import me.MeldeMex.ChestRegen.ChestRegen;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Executor of /cr. With no argument or "help" it lists the subcommands; otherwise it hands the
 * remaining arguments on to the subcommand.
 */
public class Help implements CommandExecutor {

	/**
	 * This is taken from the plugin's static instance once, when this executor is built, not on
	 * each command.
	 */
	ChestRegen pl = ChestRegen.getInstance();

	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
	{
		// Console and other non-player senders get no reply, yet true is still returned, so the
		// server prints no usage line.
		if (sender instanceof Player)
		{
			Player player = (Player)sender;
			// An empty argument list is treated as "help", which falls through to the usage branch
			// below.
			String sub = args.length == 0 ? "help" : args[0];
			// Drops the subcommand word. Math.min keeps the start at 0 when args is empty: []
			// gives [], and [regenchest, 3] gives [3].
			String[] rest = Arrays.copyOfRange(args, Math.min(1, args.length), args.length);

			// Each subcommand gets a new executor instance and only the trimmed arguments, and its
			// return value becomes this command's result.
			if (sub.equalsIgnoreCase("regenchest")) return new RegenChest().onCommand(sender, cmd, commandLabel, rest);
			else if (sub.equalsIgnoreCase("perplayer")) return new PerPlayerChest().onCommand(sender, cmd, commandLabel, rest);
			else if (sub.equalsIgnoreCase("chestpack")) return new RegenChestPack().onCommand(sender, cmd, commandLabel, rest);
			else if (sub.equalsIgnoreCase("info")) return new Info().onCommand(sender, cmd, commandLabel, rest);
			else if (sub.equalsIgnoreCase("regen"))
			{
				if (player.hasPermission("ChestRegen.regen.instant")) pl.r.regenCommand(player);
				else player.sendMessage(ChatColor.DARK_RED + "You do not have permission!");
			}
			else if (sub.equalsIgnoreCase("regenall"))
			{
				if (player.hasPermission("ChestRegen.regen.all")) pl.r.regenAll(player);
				else player.sendMessage(ChatColor.DARK_RED + "You do not have permission!");
			}
			else if (sub.equalsIgnoreCase("reload"))
			{
				if (player.hasPermission("chestregen.reload")) player.sendMessage(pl.reloadConfigs());
				else player.sendMessage(ChatColor.DARK_RED + "You do not have permission!");
			}
			// addDispenser checks its own permission.
			else if (sub.equalsIgnoreCase("infdispenser")) pl.du.addDispenser(player.getTargetBlock(null, 8), player);
			else
			{
				// Reached for "help" and for any unknown word, so a typo shows the list rather
				// than an error.
				player.sendMessage(ChatColor.GRAY + "<========[ChestRegen]========>\n"
						+ ChatColor.DARK_GRAY + "/cr regenchest [minutes]" + ChatColor.GRAY + " - make the chest you look at a regen chest\n"
						+ ChatColor.DARK_GRAY + "/cr regenchest all <minutes>" + ChatColor.GRAY + " - make every filled chest of this world a regen chest\n"
						+ ChatColor.DARK_GRAY + "/cr perplayer [minutes]" + ChatColor.GRAY + " - make the chest you look at a per-player loot chest\n"
						+ ChatColor.DARK_GRAY + "/cr chestpack [name]" + ChatColor.GRAY + " - list the chest packs, or refill the regen chest you look at from one\n"
						+ ChatColor.DARK_GRAY + "/cr regen" + ChatColor.GRAY + " - regenerate the regen chest you look at\n"
						+ ChatColor.DARK_GRAY + "/cr regenall" + ChatColor.GRAY + " - regenerate every regen chest\n"
						+ ChatColor.DARK_GRAY + "/cr infdispenser" + ChatColor.GRAY + " - make the dispenser you look at infinite\n"
						+ ChatColor.DARK_GRAY + "/cr info" + ChatColor.GRAY + " - version, chests loaded and the last chest regenerated\n"
						+ ChatColor.DARK_GRAY + "/cr reload" + ChatColor.GRAY + " - reload the config");
			}
		}
		return true;
	}
}
