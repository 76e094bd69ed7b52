/*
 * Plugin entry point. On enable it starts metrics, then creates the ChestRegeneration manager,
 * which loads saved chests and starts its timer, and registers that manager for block events. It
 * then reads DebugMode, Regen_Message and Default_RegenTime from config.yml. Player commands are
 * routed by label and permission to the manager's set, regen-one and regen-all methods. Chest
 * reads the static instance and settings during regeneration, so they hold values only once
 * onEnable has run.
 */
package me.MeldeMex.ChestRegen;

import java.io.IOException;
import java.util.logging.Logger;

import me.MeldeMex.ChestRegen.Chests.ChestRegeneration;
import me.MeldeMex.ChestRegen.Metrics.Metrics;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class ChestRegen extends JavaPlugin implements Listener {
	public final Logger logger = Logger.getLogger("Minecraft");
	public ChestRegeneration cr;
	private static ChestRegen instance;
	private Metrics metrics;
	
	private static String RegenMessage;
	private static Boolean DebugMode;
	private static int DefaultRegenTime;
	Logger log = Logger.getLogger("Minecraft");
	private Object activeWorlds;
	
	public void onDisable()
	{
			PluginDescriptionFile pdfFile = this.getDescription();
			this.logger.info(pdfFile.getName() + " has been disabled");
			this.reloadConfig();
	}
	
	public void onEnable() {
		// Set first so that Chest.regen can reach this plugin's Metrics through getInstance.
		instance = this;
		try {
			metrics = new Metrics(this);
			metrics.start();
			System.out.println("[ChestRegen]: Hooked into Metrics!");
		} catch (IOException e) {
			System.out.println("[ChestRegen]: Could not hook into Metrics!");
		}
		
		System.out.println(this.getDataFolder().getAbsolutePath());
		
		PluginDescriptionFile pdfFile = this.getDescription();
		this.logger.info(pdfFile.getName() + " Version " + pdfFile.getVersion() + " Has been Enabled");
		
		PluginManager pm = this.getServer().getPluginManager();
		// The manager's timer has no delay but first runs on a later server tick, after the
		// settings below are read.
		cr = new ChestRegeneration(this);
		pm.registerEvents(cr, this);
		// addDefault makes each get call return the default when the key is missing;
		// copyDefaults(true) followed by saveConfig then writes the missing keys into config.yml.
		getConfig().addDefault("DebugMode", true);
		DebugMode = getConfig().getBoolean("DebugMode");
		
		getConfig().addDefault("Regen_Message", "RegenChest has been regenerated");
		RegenMessage = getConfig().getString("Regen_Message");
		
		getConfig().addDefault("Default_RegenTime", 5);
		DefaultRegenTime = getConfig().getInt("Default_RegenTime");
		
		getConfig().options().copyDefaults(true);
		saveConfig();
		
		if(DebugMode)
			System.out.println(this.getDataFolder().getAbsolutePath());
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		// Every command works on the block a player looks at, so other senders are turned away.
		if (!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.RED + "Only a player can use this command!");
			return true;
		}
		Player player = (Player) sender;
		
		// Each label is checked with its permission first; the no-permission branches below only
		// send a denial. A label that matches none of the branches does nothing, and returning
		// true stops Bukkit from printing the usage text.
		if ((commandLabel.equalsIgnoreCase("setregenchest") || commandLabel.equalsIgnoreCase("regenchest")) && player.hasPermission("ChestRegen.regen")) {
			// A non-numeric argument keeps the default, so "/regenchest abc" with a default of 5
			// still sets 5 minutes. A value of 0 or less makes the chest due on every timer run,
			// because canRegen compares elapsed minutes against it.
			int regenTime = DefaultRegenTime;
			if (args.length > 0)
				try {
					regenTime = Integer.parseInt(args[0]);
				} catch (NumberFormatException e) {
					player.sendMessage(ChatColor.RED + "Error: You have entered an incorrect integer defaulting to " + ChatColor.DARK_RED + DefaultRegenTime);
				}
			
			System.out.println(player.getDisplayName() + ": " + "/setregenchest");
			cr.onSetRegenChest(player, regenTime);
			
		}
		else if (commandLabel.equalsIgnoreCase("regen") && player.hasPermission("ChestRegen.regen.instant"))
			cr.regenCommand(player);
			else if (commandLabel.equalsIgnoreCase("regenall") && player.hasPermission("ChestRegen.regen.all"))
				cr.regenAll(player);
		else if ((commandLabel.equalsIgnoreCase("setregenchest") || commandLabel.equalsIgnoreCase("regenchest")) && !player.hasPermission("ChestRegen.regen")) 
		{
				player.sendMessage(ChatColor.DARK_RED + "You do not have permission!");
		}
			else if (commandLabel.equalsIgnoreCase("regen") && !player.hasPermission("ChestRegen.regen.instant"))
		     	player.sendMessage(ChatColor.DARK_RED + "You do not have permission!");
				else if (commandLabel.equalsIgnoreCase("regenall") && !player.hasPermission("ChestRegen.regen.all"))
					player.sendMessage(ChatColor.DARK_RED + "You do not have permission!");
		
		return true;
	}
	
public static final ChestRegen getInstance() {
		return instance;
	}

/**
 * The one Metrics instance started in onEnable, or null when hooking into Metrics failed.
 */
public Metrics getMetrics() {
	return metrics;
}

/**
 * Null until onEnable has read the config.
 */
public static String RegenMessage() {
	return RegenMessage;
}

public static Boolean DebugMode(){
	return DebugMode;	
}




}
