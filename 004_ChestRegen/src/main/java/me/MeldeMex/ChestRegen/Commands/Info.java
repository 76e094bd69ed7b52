/*
 * Builds and sends a status report for players with chestregen.info. The report shows the plugin
 * version and update state, counts of loaded regen chests, per-player chests and dispensers, and
 * details of the most recently regenerated chest. The time taken to build the report is measured
 * from the moment the command is handled.
 */
package me.MeldeMex.ChestRegen.Commands;

import me.MeldeMex.ChestRegen.ChestRegen;
import me.MeldeMex.ChestRegen.RegenChest;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Info implements CommandExecutor {

	ChestRegen pl = ChestRegen.getInstance();

	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
	{
		if (sender instanceof Player)
		{
			Player player = (Player)sender;

			if (player.hasPermission("chestregen.info"))
			{
				// Sent first, because the update check in info can take time before the report
				// arrives.
				player.sendMessage("Loading...");
				player.sendMessage(info(System.currentTimeMillis()));
			}
			else player.sendMessage(ChatColor.DARK_RED + "You do not have permission!");
		}

		return true;
	}

	public String info(Long time_start)
	{
		String updateMessage;

		// The updater is consulted only when update checking is enabled; otherwise the report
		// simply says up to date.
		if (pl.checkupdate)
		{
			if (pl.updater.updateNeeded(false)) updateMessage = ChatColor.RED + "Update Available -" + ChatColor.DARK_RED + pl.updater.version;
			else updateMessage = ChatColor.GREEN + "Up to date!";
		}
		else updateMessage = ChatColor.GREEN + "Up to date!";

		String info = ChatColor.GRAY + "<========[ChestRegen]========>\n";
		String author = ChatColor.DARK_GRAY + "Author: " + ChatColor.GRAY + "Sample Author A.K.A. ExampleDev\n";
		String version = ChatColor.DARK_GRAY + "Version: " + ChatColor.GRAY + pl.getDescription().getVersion() + " - " + updateMessage + "\n";
		String regenChests = ChatColor.DARK_GRAY + "RegenChests Loaded: " + ChatColor.GRAY + pl.r.getNormal() + "\n";
		String perPlayer = ChatColor.DARK_GRAY + "Per-Player Chests Loaded: " + ChatColor.GRAY + pl.r.getPerPlayer() + "\n";
		String dispensers = ChatColor.DARK_GRAY + "Dispensers Loaded: " + ChatColor.GRAY + pl.du.getDispensers().size() + "\n";
		// Elapsed milliseconds are divided by 1000.0 to give fractional seconds, e.g. 1234 ms
		// prints as 1.234.
		String loadTime = ChatColor.ITALIC + "It took " + (System.currentTimeMillis() - time_start) / 1000.0 + " seconds to load\n";

		// The load time is placed right after the header, ahead of the author and version lines.
		return info+loadTime+author+version+regenChests+perPlayer+dispensers+lastChestRegenerated();
	}

	public String lastChestRegenerated()
	{

		if (pl.r.getLastChestRegenerated() != null)
		{
			RegenChest chest = pl.r.getLastChestRegenerated();
			String head = ChatColor.GRAY + "Last Chest Regenerated\n";
			long difference = System.currentTimeMillis() - chest.getLastTime();
			// Each unit is taken modulo the next, e.g. 3,725,000 ms gives 5 seconds, 2 minutes and
			// 1 hour; whole days are dropped because hours wrap at 24.
			int Seconds = (int) (difference / 1000) % 60;
			int Minutes = (int) ((difference / (1000 * 60)) % 60);
			int Hours = (int) ((difference / (1000 * 60 * 60)) % 24);
			// The chest's location must have a loaded world, since its name is read directly.
			String path = ChatColor.GREEN + "Location: " + ChatColor.GRAY + "World:" + chest.getLocation().getWorld().getName() + " X:" + chest.getLocation().getBlockX() + " Y:" + chest.getLocation().getBlockY() + " Z:" + chest.getLocation().getBlockZ() + "\n";
			String timesince = ChatColor.GREEN + "Time since last regen: " + ChatColor.GRAY + Hours + ChatColor.DARK_GRAY + " hour(s) " + ChatColor.GRAY + Minutes + ChatColor.DARK_GRAY + " minute(s) " + ChatColor.GRAY + Seconds + ChatColor.GRAY + " second(s) \n";
			String reason = ChatColor.GREEN + "Regen reason: " + ChatColor.GRAY + chest.getRegenMessage() + "\n";
			return head+path+timesince+reason;
		}
		else
		{
			String head = ChatColor.GRAY + "Last Chest Regenerated\n";
			return head+ChatColor.RED + "No chests regenerated yet\n";
		}
	}

}
