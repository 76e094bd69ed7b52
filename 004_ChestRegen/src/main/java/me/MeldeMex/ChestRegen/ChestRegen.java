/*
 * Bukkit plugin entry point that reads config.yml, optionally connects to MySQL, and builds the
 * objects that regenerate chests. onEnable reads each setting with a default that is written back
 * to the file. When MySQL storage or YAML-to-SQL conversion is on, it opens the database and makes
 * sure its three tables exist, stopping early if that fails. Only after that does it publish the
 * static instance, create and register the listeners, bind the cr command and optionally check for
 * updates. Other classes reach the plugin and its settings through getInstance and the getters.
 */
package me.MeldeMex.ChestRegen;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.MeldeMex.ChestRegen.API.APIListener;
import me.MeldeMex.ChestRegen.Commands.Help;
import me.MeldeMex.ChestRegen.ItemPack.ItemPackManager;
import me.MeldeMex.ChestRegen.Listeners.DispenserListener;
import me.MeldeMex.ChestRegen.Listeners.PlayerListener;
import me.MeldeMex.ChestRegen.MySQL.MySQL;
import me.MeldeMex.ChestRegen.Util.BookUtil;
import me.MeldeMex.ChestRegen.Util.DispenserUtil;
import me.MeldeMex.ChestRegen.Util.Updater;

import org.bukkit.ChatColor;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.fusesource.jansi.Ansi;

public class ChestRegen extends JavaPlugin {
	/**
	 * logger and log both refer to the shared Minecraft logger; within this class only log is
	 * written to, for the MySQL failure message.
	 */
	public final Logger logger = Logger.getLogger("Minecraft");
	public Regeneration r;
	/**
	 * Set only after the MySQL step in onEnable succeeds, so getInstance returns null if the first
	 * enable stopped early.
	 */
	private static ChestRegen instance;

	public Updater updater;
	public boolean ymlToSQL;
	/**
	 * These static settings are read through the static getters below, so callers need no plugin
	 * reference; onEnable overwrites them on each enable and always resets DebugMode to false.
	 */
	private static boolean regenMsgEnabled;
	private static String RegenMessage;
	private static Boolean DebugMode;
	public int DefaultRegenTime;
	private PlayerListener pl;
	private DispenserListener dl;
	public DispenserUtil du;
	private APIListener apil;
	private BookUtil bu;
	private ItemPackManager ip;
	private boolean autoupdate;
	public boolean checkupdate;
	public boolean exactTime;
	public boolean database;

	/**
	 * Null unless onEnable opened MySQL; onDisable sets it back to null after closing.
	 */
	private MySQL con;

	Logger log = Logger.getLogger("Minecraft");

	/**
	 * This plug-in's scheduled tasks are cancelled before saving so no regeneration runs while
	 * chests are written out; other plug-ins' tasks keep running. Save failures are only printed,
	 * so the connection is still closed afterwards.
	 */
	@Override
	public void onDisable() {
		getServer().getScheduler().cancelTasks(this);
		try {
			r.saveChests();
			this.reloadConfig();
		} catch (Exception e) {
			System.out.println("Exception: " + e.getMessage());
			e.printStackTrace();
		}
		// The connection is closed and the field cleared only while checkConnection reports a live
		// connection.
		if (con != null) {
			if (con.checkConnection()) {
				con.close();
				con = null;
			}
		}

	}

	/**
	 * Every setting is registered with addDefault before it is read, so a missing key yields its
	 * default; copyDefaults and saveConfig then write the missing keys into config.yml. For
	 * example, with no Default_RegenTime key, DefaultRegenTime becomes 5 and the file gains
	 * Default_RegenTime: 5. The config is saved before the MySQL attempt, so the defaults are
	 * written even when that attempt fails.
	 */
	@Override
	public void onEnable() {
		DebugMode = false;
		getConfig().addDefault("ymlToSQL", false);
		ymlToSQL = getConfig().getBoolean("ymlToSQL");
		getConfig().addDefault("Regen_Message", "RegenChest has been regenerated");
		RegenMessage = getConfig().getString("Regen_Message");
		getConfig().addDefault("RegenMsgEnabled", false);
		regenMsgEnabled = getConfig().getBoolean("RegenMsgEnabled");
		getConfig().addDefault("checkForUpdate", false);
		checkupdate = getConfig().getBoolean("checkForUpdate");
		getConfig().addDefault("auto-update", false);
		autoupdate = getConfig().getBoolean("auto-update");
		getConfig().addDefault("Default_RegenTime", 5);
		DefaultRegenTime = getConfig().getInt("Default_RegenTime");
		getConfig().addDefault("ExactTime", false);
		exactTime = getConfig().getBoolean("ExactTime");
		getConfig().addDefault("Use_MySQL", true);
		database = getConfig().getBoolean("Use_MySQL");
		getConfig().addDefault("MySQL.Host", "localhost");
		String host = getConfig().getString("MySQL.Host");
		getConfig().addDefault("MySQL.Port", "3306");
		String port = getConfig().getString("MySQL.Port");
		getConfig().addDefault("MySQL.Username", "root");
		String username = getConfig().getString("MySQL.Username");
		getConfig().addDefault("MySQL.Password", "password");
		String password = getConfig().getString("MySQL.Password");
		getConfig().addDefault("MySQL.Database", "chest_regen");
		String databaseName = getConfig().getString("MySQL.Database");
		getConfig().options().copyDefaults(true);
		this.saveConfig();

		// Any SQLException here, including the two raised below, logs the user and host without
		// the password, turns both MySQL flags off and returns. On that enable no listeners are
		// created or registered and instance is not updated.
		if (database || ymlToSQL) {
			con = new MySQL(log, "[ChestRegen]", host, port, databaseName, username, password);
			try {
				con.open();
				if (!con.checkConnection()) {
					throw new SQLException("MySQL server did not respond. Please confirm that the server is up!");
				} else if (!createTables()) {
					throw new SQLException("Failed to create tables: cause unknown");
				}
			} catch (SQLException ex) {
				log.log(Level.SEVERE, "Failed to connect to MySQL server with credentials '" + username + "@" + host
						+ "' using database '" + databaseName + "'");
				database = false;
				ymlToSQL = false;
				return;
			}
		}
		instance = this;
		apil = new APIListener();
		du = new DispenserUtil();
		dl = new DispenserListener();
		r = new Regeneration();
		pl = new PlayerListener();
		bu = new BookUtil();
		ip = new ItemPackManager();
		// Four of the new objects are registered for events; du, bu and ip are only kept for their
		// getters.
		PluginManager pm = this.getServer().getPluginManager();
		pm.registerEvents(apil, this);
		pm.registerEvents(r, this);
		pm.registerEvents(pl, this);
		pm.registerEvents(dl, this);
		if (DebugMode) {
			System.out.println(getDataFolder().getAbsolutePath());
		}
		instance = this;
		setUpCmds();
		updater = new Updater(this, "http://www.spigotmc.org/resources/chestregen.4921/history");
		// An available update is installed only when auto-update is also on, and this branch does
		// nothing more when it is off. When no update is needed, a bold green line is printed
		// through ANSI codes and the colour is then set back to white.
		if (this.checkupdate) {
			System.out.println("[ChestRegen] Checking for update...");
			if (updater.updateNeeded(true))
				if (autoupdate)
					updater.startUpdate();
				else {
				}
			else {
				System.out.println(
						Ansi.ansi().fg(Ansi.Color.GREEN).bold().toString() + "[ChestRegen] Up to date!" + Ansi.ansi().fg(Ansi.Color.WHITE).boldOff().toString());
			}
		}
	}

	/**
	 * Snapshots the current settings, restarts the plugin so onEnable rereads the config, then
	 * builds a chat report with changed values in green and unchanged ones in gray. The regen
	 * message is compared case-sensitively, so a change of case alone shows as changed. If
	 * onEnable returns early on a MySQL failure, r and the listeners keep their old values.
	 */
	public String reloadConfigs() {
		boolean DebugModeO = DebugMode;
		String RegenMessageO = RegenMessage;
		boolean regenMsgEnabledO = regenMsgEnabled;
		boolean checkUpdateO = checkupdate;
		boolean autoupdateO = autoupdate;
		int DefaultRegenTimeO = DefaultRegenTime;
		boolean exactTimeO = this.exactTime;
		// disablePlugin runs onDisable, which saves chests and closes MySQL; enablePlugin then
		// runs onEnable, which rereads the file into the same fields the snapshot came from.
		this.getServer().getPluginManager().disablePlugin(this);
		this.getServer().getPluginManager().enablePlugin(this);
		this.getConfig().options().copyDefaults(true);
		this.saveConfig();
		String s = "Changes in "+ChatColor.GREEN+"green. \n";
		// Each line is gray when the snapshot equals the new value and green otherwise. For
		// example, with Default_RegenTime edited from 5 to 10, the line reads Default Regen Time:
		// 10 in green.
		s += DebugModeO == DebugMode ? ChatColor.GRAY+"Debug Mode: " + DebugMode + "\n" : ChatColor.GREEN+"Debug Mode: " + DebugMode+"\n";
		s += RegenMessageO.equals(RegenMessage) ? ChatColor.GRAY+"Regen Msg: " + RegenMessage+"\n" : ChatColor.GREEN+"Regen Msg: " + RegenMessage + "\n";
		s += regenMsgEnabledO == regenMsgEnabled ? ChatColor.GRAY+"Regen Msg Enabled: " + regenMsgEnabled + "\n" : ChatColor.GREEN+"Regen Msg Enabled: " + regenMsgEnabled + "\n";
		s += checkUpdateO == checkupdate ? ChatColor.GRAY+"Check for Update: " + checkupdate +"\n" : ChatColor.GREEN+"Check for Update: " + checkupdate + "\n";
		s += autoupdateO == autoupdate ? ChatColor.GRAY+"Auto Update: " + autoupdate + "\n" : ChatColor.GREEN+"Auto Update: " + autoupdate + "\n";
		s += DefaultRegenTimeO == DefaultRegenTime ? ChatColor.GRAY+"Default Regen Time: " + DefaultRegenTime + "\n" : ChatColor.GREEN+"Default Regen Time: " + DefaultRegenTime + "\n";
		s += exactTimeO == this.exactTime ? ChatColor.GRAY+"Exact Time: " + exactTime + "\n" : ChatColor.GREEN+"Exact Time: " + exactTime + "\n";
		return s;
	}

	public void setUpCmds() {
		// getCommand returns null for a command not declared in the plugin descriptor, so cr must
		// be declared there or this line throws NullPointerException.
		this.getCommand("cr").setExecutor(new Help());
	}

	/**
	 * Null until an enable gets past the MySQL step.
	 */
	public static final ChestRegen getInstance() {
		return instance;
	}

	public static String RegenMessage() {
		return RegenMessage;
	}

	public static Boolean DebugMode() {
		return DebugMode;
	}

	public Regeneration getRegeneration() {
		return r;
	}

	public DispenserUtil getDU() {
		return du;
	}

	public static boolean regenMsgEnabled() {
		return regenMsgEnabled;
	}

	public APIListener getL() {
		return apil;
	}

	public int getDefaultTime() {
		return DefaultRegenTime;
	}

	public BookUtil getBookUtil() {
		return bu;
	}

	public ItemPackManager getIP() {
		return ip;
	}

	public MySQL getConnection() {
		return this.con;
	}

	/**
	 * Each table is created only when checkTable reports it missing, so existing tables and their
	 * rows are kept. Success is decided by checking all three again, not by what createTable
	 * returns. The chest table is indexed on x, y and z, and the other two tables refer to chests
	 * through an indexed chestId column.
	 */
	public boolean createTables() {
		String chest = "CREATE TABLE chest (" + "id INT UNSIGNED AUTO_INCREMENT PRIMARY KEY NOT NULL," + "x INT(8) NOT NULL," + "y INT(8) NOT NULL," + "z INT(8) NOT NULL," + "world VARCHAR(255),"
				+ "regenTime INT(11) NOT NULL," + "perPlayer BIT NOT NULL," + "chestPack VARCHAR(255)," + "INDEX location (x, y, z)) ENGINE=InnoDB;";
		String item = "CREATE TABLE item (" + "id INT(10) UNSIGNED AUTO_INCREMENT PRIMARY KEY NOT NULL," + "chestId INT UNSIGNED NOT NULL," + "item TEXT,INDEX chestId (chestId)) ENGINE=InnoDB;";
		String playerChestInteraction = "CREATE TABLE player_chest_interaction (" + "id INT(10) UNSIGNED AUTO_INCREMENT PRIMARY KEY NOT NULL,"
				+ "chestId INT(8) UNSIGNED NOT NULL," + "lastAccess BIGINT(100) UNSIGNED NOT NULL," + "name VARCHAR(255) NOT NULL," + "INDEX chestId (chestId)) ENGINE=InnoDB;";

		if (!getConnection().checkTable("chest")) {
			getConnection().createTable(chest);
		}
		if (!getConnection().checkTable("item")) {
			getConnection().createTable(item);
		}
		if (!getConnection().checkTable("player_chest_interaction")) {
			getConnection().createTable(playerChestInteraction);
		}
		// onEnable turns a false result into an SQLException, which switches MySQL use off.
		if (getConnection().checkTable("chest") && getConnection().checkTable("item") && getConnection().checkTable("player_chest_interaction")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The database name is fixed as chest_regen regardless of the MySQL.Database setting. Errors
	 * are printed, not thrown; the statement and connection are closed either way.
	 */
	public void createDatabase(String hostname, String username, String password) {
		// No database is named in the URL path, so the connection is made at server level and can
		// create the database; the credentials are passed in the URL query string.
		try (Connection con = DriverManager.getConnection("jdbc:mysql://" + hostname + "/?" + "user=" + username + "&password=" + password);
				Statement s = con.createStatement()) {
			s.executeUpdate("CREATE DATABASE IF NOT EXISTS chest_regen DEFAULT CHARACTER SET utf8 DEFAULT COLLATE utf8_general_ci;");
		} catch (Exception e) {
			System.out.println("Error creating database 'chest_regen'");
			e.printStackTrace();
		}
	}
}
