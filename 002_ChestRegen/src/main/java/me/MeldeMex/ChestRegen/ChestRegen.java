/*
 * Main plugin class that reads settings, optionally connects to MySQL, builds the shared helper
 * objects and registers them as listeners and command handler. onEnable loads every setting with a
 * default, writes any missing keys back to config.yml and keeps some values in static fields that
 * the static getters expose. A failed MySQL start or a started auto-update returns early, so the
 * helpers, listeners and commands are not set up in those cases. onDisable cancels tasks, saves
 * chests and closes the connection. reloadConfigs relies on that pair: disabling and re-enabling
 * re-reads the file and rebuilds every helper.
 */
package me.MeldeMex.ChestRegen;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.MeldeMex.ChestRegen.API.Events.APIListener;
import me.MeldeMex.ChestRegen.Chests.ChestRegeneration;
import me.MeldeMex.ChestRegen.Commands.Help;
import me.MeldeMex.ChestRegen.ItemPack.ItemPackManager;
import me.MeldeMex.ChestRegen.Metrics.Metrics;
import me.MeldeMex.ChestRegen.MySQL.MySQL;
import me.MeldeMex.ChestRegen.util.BookUtil;
import me.MeldeMex.ChestRegen.util.DispenserListener;
import me.MeldeMex.ChestRegen.util.DispenserUtil;
import me.MeldeMex.ChestRegen.util.PlayerListener;
import me.MeldeMex.ChestRegen.util.Updater;

import org.bukkit.ChatColor;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.fusesource.jansi.Ansi;

public class ChestRegen extends JavaPlugin {
	public final Logger logger = Logger.getLogger("Minecraft");
	public ChestRegeneration cr;
	private static ChestRegen instance;
	public Updater updater;
	public Metrics metrics;
	private static boolean regenMsgEnabled;
	private static String RegenMessage;
    private static Boolean DebugMode;
	public int DefaultRegenTime;
	private boolean Disabled;
	private PlayerListener pl;
	private DispenserListener dl;
	public DispenserUtil du;
	private APIListener apil;
	private BookUtil bu;
	private ItemPackManager ip;
    private boolean autoupdate;
    public boolean checkupdate, exactTime, database; 
    private MySQL con;
    Logger log = Logger.getLogger("Minecraft");
    
	/* 
 	 * Description: Get called when plugin is disabled
	 * Input: none
	 * Output: none
	 */
	public void onDisable() {
		// Cancelling first stops any scheduled task of this plugin from running while or after the
		// chests are saved.
		getServer().getScheduler().cancelTasks(this);
        try {
        	// The catch takes any exception, including the one raised when cr was never created
        	// because onEnable returned early.
        	cr.saveChests();
        	// Re-reads config.yml from disk, so a following enable (as in reloadConfigs) sees
        	// edits made to the file.
        	reloadConfig();
        } catch (Exception e) {
        	log.log(Level.SEVERE, "[ChestRegen] Could not save chests", e);
        }
        // The connection is closed only if it still answers; setting it to null makes
        // getConnection return null afterwards.
        if (con != null && con.checkConnection()) {
            con.close();
            con = null;
        }
	}
	/* 
 	 * Description: Get called when plugin is enabled
	 * Input: none
	 * Output: none
	 */
	public void onEnable() {
		// Each key gets a default before it is read, so a missing key yields the default value
		// rather than false, null or 0.
		getConfig().addDefault("DisablePlugin", false);
		Disabled = getConfig().getBoolean("DisablePlugin");
		getConfig().addDefault("DebugMode", false);
		DebugMode = getConfig().getBoolean("DebugMode");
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
    	String databaseN = getConfig().getString("MySQL.Database");
		// With copyDefaults on, saveConfig writes every missing key with its default into
		// config.yml, leaving existing values unchanged.
		getConfig().options().copyDefaults(true);
		saveConfig();
    	// When MySQL is enabled, the plugin only continues if the server answers and all three
    	// tables exist afterwards.
    	if (database) {
            con = new MySQL(log, "[ChestRegen]", host, port, databaseN, username, password);
            try {
            con.open();
            if (!con.checkConnection()) {
                throw new SQLException("MySQL server did not respond. Please confirm that the server is up!");
            }
            if (!createTables()) {
                throw new SQLException("Failed to create tables: cause unknown");
            }
            } catch (SQLException ex) {
                // The log line names the user, host and database but not the password.
                log.log(Level.SEVERE, "Failed to connect to MySQL server with credentials '" + username + "@" + host + "' using database '" + databaseN + "'");
                // Clearing database and returning skips metrics, the updater, all listeners and
                // the command, and leaves instance unset.
                database = false;
                return;
            }
    	}
            try {
            	metrics = new Metrics(this);
            	metrics.start();
            	System.out.println("[ChestRegen] Hooked into Metrics!");
            } catch (IOException e) {
            	System.out.println("[ChestRegen] Could not hook into Metrics!");
            }
    		// The updater is created even when checkForUpdate is false, so the field is never null
    		// after this point.
    		updater = new Updater(this, "https://api.curseforge.com/servermods/files?projectIds=44902");
    		if (checkupdate) {
    			System.out.println("[ChestRegen] Checking for update...");
    			if (updater.updateNeeded(true)) {
    				// Only when an update is needed and auto-update is on does enabling stop here;
    				// listeners and commands are then not registered.
    				if (autoupdate) {
    					updater.startUpdate();
    					return;
    				}
    			} else {
    				// Prints the message in bold green, then switches the console colour back to
    				// white and bold off.
    				System.out.println(Ansi.ansi().fg(Ansi.Color.GREEN).bold().toString() +
    					"[ChestRegen] Up to date!" + Ansi.ansi().fg(Ansi.Color.WHITE).boldOff().toString());
    			}
    		}
			// instance must be set before the helpers are built, because constructors such as
			// APIListener's read ChestRegen.getInstance().
			instance = this;
    		apil = new APIListener();
			du = new DispenserUtil();
			dl = new DispenserListener();
			cr = new ChestRegeneration();
			pl = new PlayerListener();
			bu = new BookUtil();
			ip = new ItemPackManager();
			PluginDescriptionFile pdfFile = this.getDescription();
			PluginManager pm = getServer().getPluginManager();
			pm.registerEvents(apil, this);
			pm.registerEvents(cr, this);
			pm.registerEvents(pl,this);
			pm.registerEvents(dl,this);
            if(DebugMode) {
				System.out.println(this.getDataFolder().getAbsolutePath());
            }
            // Listeners are already registered at this point; disabling the plugin unregisters
            // them and runs onDisable.
            if(Disabled){
            	logger.info(pdfFile.getName() + " has been disabled as set in the config");
            	getServer().getPluginManager().disablePlugin(this);
            } else {
            logger.info(pdfFile.getName() + " Version " + pdfFile.getVersion() + " Has been Enabled");
            }
            instance = this;
            setUpCmds();
	}
	/**
	 * Returns a chat report of the eight settings after a disable/enable cycle, each line grey if
	 * unchanged and green if changed. Example: Default_RegenTime edited from 5 to 10 in the file
	 * gives a green "Default Regen Time: 10" and grey lines for the rest.
	 */
	public String reloadConfigs() {
		// Snapshots the current values, since the enable cycle overwrites these fields with
		// freshly read ones.
		boolean disabledO = Disabled;
		boolean debugModeO = DebugMode;
		String regenMessageO = RegenMessage;
		boolean regenMsgEnabledO = regenMsgEnabled;
		boolean checkUpdateO = checkupdate;
		boolean autoupdateO = autoupdate;
		int defaultRegenTimeO = DefaultRegenTime;
		boolean exactTimeO = exactTime;
		// Disabling runs onDisable, which saves chests and reloads the file; enabling then runs
		// onEnable with the new values.
		getServer().getPluginManager().disablePlugin(this);
		getServer().getPluginManager().enablePlugin(this);
		getConfig().options().copyDefaults(true);
		saveConfig();
		// The regen message is compared case-sensitively, so a change in case alone is shown as
		// changed.
		return "Changes in " + ChatColor.GREEN + "green. \n" +
		(disabledO==Disabled?            ChatColor.GRAY +  "Disabled: " + Disabled + "\n" :
			                                 ChatColor.GREEN + "Disabled: " + Disabled + "\n"    ) +
		(debugModeO==DebugMode?            ChatColor.GRAY +  "Debug Mode: " + DebugMode + "\n" : 
											  ChatColor.GREEN + "Debug Mode: " + DebugMode + "\n" ) +							
		(regenMessageO.equals(RegenMessage)?  ChatColor.GRAY +  "Regen Msg: " + RegenMessage + "\n" :
											  ChatColor.GREEN + "Regen Msg: " + RegenMessage + "\n" ) +
	    (regenMsgEnabledO==regenMsgEnabled? ChatColor.GRAY +  "Regen Msg Enabled: " + regenMsgEnabled + "\n" :
										   ChatColor.GREEN + "Regen Msg Enabled: " + regenMsgEnabled + "\n" ) +
	    (checkUpdateO==checkupdate?        ChatColor.GRAY +  "Check for Update: " + checkupdate + "\n" : 
			                               ChatColor.GREEN + "Check for Update: "+ checkupdate + "\n") +
	    (autoupdateO==autoupdate?          ChatColor.GRAY +  "Auto Update: " + autoupdate + "\n" : 
								  		   ChatColor.GREEN + "Auto Update: " + autoupdate + "\n") +
	    (defaultRegenTimeO==DefaultRegenTime?ChatColor.GRAY +  "Default Regen Time: " + DefaultRegenTime + "\n" :
							   			   ChatColor.GREEN + "Default Regen Time: " + DefaultRegenTime + "\n") +
	    (exactTimeO==exactTime?            ChatColor.GRAY +  "Exact Time: " + exactTime + "\n" : 
	    		                           ChatColor.GREEN + "Exact Time: "+ exactTime + "\n");
	}
	/* 
 	 * Description: Set up the commands
	 * Input: none
	 * Output: none
	 */
	public void setUpCmds() {
		// The "cr" command must be declared in the plugin description, otherwise getCommand
		// returns null.
		getCommand("cr").setExecutor(new Help());
	}
	/* 
 	 * Description: Get the instance of main plugin class
	 * Input: none
	 * Output: the current instance
	 */
	public static final ChestRegen getInstance() {
		// Null until onEnable reaches the point where instance is assigned.
		return instance;
	}   
	/* 
 	 * Description: Get Regen Msg
	 * Input: none
	 * Output: Regen message
	 */
	public static String RegenMessage() {
		return RegenMessage;
	}  
	/* 
 	 * Description: Get if debug mode is enabled or not
	 * Input: none
	 * Output: true if debug mode is enabled else false
	 */
	public static Boolean DebugMode() {
        return DebugMode;
    }
	/* 
 	 * Description: Get the Chest Regen Class
	 * Input: none
	 * Output: the instance of Chest Regen class
	 */
	public ChestRegeneration getCR() {
        return cr;
    }
	/* 
 	 * Description: Get the Dispenser Util
	 * Input: none
	 * Output: the instance of Dispenser Util class
	 */
	public DispenserUtil getDU(){
		return du;
	}
	/* 
 	 * Description: if the regen msg is enabled or not
	 * Input: none
	 * Output: true if it is enabled, false if it is disabled
	 */
	public static boolean regenMsgEnabled() {
		return regenMsgEnabled;
	}
	/* 
 	 * Description: get the API listener
	 * Input: none
	 * Output: get the api listener
	 */
	public APIListener getL() {
		return apil;
	}
	/* 
 	 * Description: get default regen time
	 * Input: none
	 * Output: the default regen time
	 */
	public int getDefaultTime() {
		return DefaultRegenTime;
	}
	/* 
 	 * Description: get metrics ojbect
	 * Input: none
	 * Output: the metrics object
	 */
	public Metrics getMetrics() {
		return metrics;
	}
	/* 
 	 * Description: get the Book utility
	 * Input: none
	 * Output: The book utility
	 */
	public BookUtil getBookUtil() {
		return bu;
	}
	/* 
 	 * Description: get the item pack manager
	 * Input: none
	 * Output: get the item pack manager
	 */
	public ItemPackManager getIP() {
		return ip;
	}
    /**
     * Null when MySQL is off, when the plugin has been disabled, or before onEnable runs.
     */
    public MySQL getConnection() {
        return con;
    }
    /**
     * Creates each of the three tables only if it is absent, then checks all three again; true
     * only if every one exists, so a partly failed creation returns false.
     */
    public boolean createTables() {
        // One row per chest: block coordinates, world name, regen time, per-player flag and chest
        // pack name, indexed by x, y, z.
        String chest = "CREATE TABLE chest (" 
                + "id INT UNSIGNED AUTO_INCREMENT PRIMARY KEY NOT NULL," 
                + "x INT(8) NOT NULL,"
                + "y INT(8) NOT NULL,"
                + "z INT(8) NOT NULL,"
                + "world VARCHAR(255),"
                + "regenTime INT(11) NOT NULL,"
                + "perPlayer BIT NOT NULL,"
                + "chestPack VARCHAR(255),"
                + "INDEX location (x, y, z)"
                + ") ENGINE=InnoDB;";
        // Item rows point to their chest through chestId; that column is indexed but has no
        // foreign key.
        String item = "CREATE TABLE item (" 
                + "id INT(10) UNSIGNED AUTO_INCREMENT PRIMARY KEY NOT NULL," 
                + "chestId INT UNSIGNED NOT NULL,"
                + "item TEXT,"
                + "INDEX chestId (chestId)"
                + ") ENGINE=InnoDB;";
        // Each row links a name to a chest id with a lastAccess number.
        String playerChestInteraction = "CREATE TABLE player_chest_interaction (" 
                + "id INT(10) UNSIGNED AUTO_INCREMENT PRIMARY KEY NOT NULL," 
                + "chestId INT(8) UNSIGNED NOT NULL,"
                + "lastAccess BIGINT(100) UNSIGNED NOT NULL,"
                + "name VARCHAR(255) NOT NULL,"
                + "INDEX chestId (chestId)"
                + ") ENGINE=InnoDB;";
        if (!getConnection().checkTable("chest")) {
            getConnection().createTable(chest);
        }
        if (!getConnection().checkTable("item")) {
            getConnection().createTable(item);
        }
        if (!getConnection().checkTable("player_chest_interaction")) {
            getConnection().createTable(playerChestInteraction);
        }
        if (getConnection().checkTable("chest")
            && getConnection().checkTable("item")
            && getConnection().checkTable("player_chest_interaction")) {
            return true;
        }
        return false;
    }
    /**
     * Connects to the server without choosing a database and creates chest_regen with utf8,
     * whatever MySQL.Database is set to; errors are printed, not thrown.
     */
    public void createDatabase(String hostname, String username, String password) {
        // The credentials are joined into the URL without encoding, so characters such as '&' in
        // the password change the query string. Both resources are closed also when creation fails.
        try (Connection con = DriverManager.getConnection("jdbc:mysql://" + hostname + "/?" + "user=" + username + "&password=" + password);
             Statement s = con.createStatement()) {

          // IF NOT EXISTS makes a repeated call succeed without changing an existing database.
          s.executeUpdate("CREATE DATABASE IF NOT EXISTS chest_regen DEFAULT CHARACTER SET utf8 DEFAULT COLLATE utf8_general_ci;"); 

        } catch (Exception e) {
          System.out.println("Error creating database 'chest_regen'");
          e.printStackTrace();
        }
    }
}
