/*
 * Runs the plugin's lifecycle: on enable it reads settings from the config file, filling in and
 * saving defaults, starts metrics and an optional update check, then builds the chest, dispenser,
 * player, book, item-pack and API helpers and registers the listeners with the server. Some
 * settings live in static fields so other classes can read them through the static accessors
 * without a plugin reference. Disabling saves chests, reloads the config from disk and cancels
 * scheduled tasks. reloadConfigs relies on that pair: a disable/enable cycle rereads every
 * setting, and the old and new values are compared for a report.
 */
package me.MeldeMex.ChestRegen;

import java.io.IOException;
import java.util.logging.Logger;

import me.MeldeMex.ChestRegen.API.Events.APIListener;
import me.MeldeMex.ChestRegen.Chests.ChestRegeneration;
import me.MeldeMex.ChestRegen.Commands.Help;
import me.MeldeMex.ChestRegen.ItemPack.ItemPackManager;
import me.MeldeMex.ChestRegen.Metrics.Metrics;
import me.MeldeMex.ChestRegen.util.BookUtil;
import me.MeldeMex.ChestRegen.util.DispenserListener;
import me.MeldeMex.ChestRegen.util.DispenserUtil;
import me.MeldeMex.ChestRegen.util.PlayerListener;
import me.MeldeMex.ChestRegen.util.Updater;

import org.bukkit.ChatColor;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.fusesource.jansi.Ansi;

public class ChestRegen extends JavaPlugin implements Listener {

    /**
     * Both this field and log fetch the same named Logger, so messages from either end up in one
     * place.
     */
    public final Logger logger = Logger.getLogger("Minecraft");
    public ChestRegeneration cr;
    private static ChestRegen instance;
    public Updater updater;
    public Metrics metrics;
    /**
     * Static settings are overwritten on every enable, so they hold the values from the most
     * recent onEnable run.
     */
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
    public boolean checkupdate;
    public boolean exactTime;

    Logger log = Logger.getLogger("Minecraft");

    public void onDisable() {


        try {
            // Chests are saved before reloadConfig so they are written while the current state is
            // still loaded; reloadConfig then rereads the file from disk, which lets a following
            // enable pick up edits.
            cr.saveChests();
            reloadConfig();
        } catch (Exception e) {
            System.out.println("Error");
            e.printStackTrace();
        }
        // Outside the try block, so scheduled tasks are cancelled even when saving fails.
        getServer().getScheduler().cancelTasks(this);
    }

    public void onEnable() {
        // Config Stuff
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

        // copyDefaults plus saveConfig writes any key missing from the file back with its default,
        // so the file always lists every setting after the first start.
        getConfig().options().copyDefaults(true);
        saveConfig();

        try {
            metrics = new Metrics(this);
            metrics.start();
            System.out.println("[ChestRegen] Hooked into Metrics!");
        } catch (IOException e) {
            System.out.println("[ChestRegen] Could not hook into Metrics!");
        }

        updater = new Updater(this, "https://api.curseforge.com/servermods/files?projectIds=44902");
        // Only when an update is found and auto-update is on does the method return early; that
        // return skips setting the instance, creating helpers, registering listeners and the
        // command.
        if (checkupdate) {
            System.out.println("[ChestRegen] Checking for update...");
            if (updater.updateNeeded(true)) {
                if (autoupdate) {
                    updater.startUpdate();
                    return;
                }
            } else {
                System.out.println(Ansi.ansi().fg(Ansi.Color.GREEN).bold().toString() + "[ChestRegen] Up to date!" + Ansi.ansi().fg(Ansi.Color.WHITE).boldOff().toString());
            }
        }

        // The instance is stored before the helpers are constructed, so a helper constructor that
        // calls getInstance sees this object rather than null.
        instance = this;
        apil = new APIListener();

        // Class
        du = new DispenserUtil();
        dl = new DispenserListener();
        cr = new ChestRegeneration();
        pl = new PlayerListener();
        bu = new BookUtil();
        ip = new ItemPackManager();

        // Plugin Stuff
        PluginDescriptionFile pdfFile = this.getDescription();
        PluginManager pm = this.getServer().getPluginManager();
        pm.registerEvents(this.apil, this);
        pm.registerEvents(this.cr, this);
        pm.registerEvents(this.pl, this);
        pm.registerEvents(this.dl, this);
        
        if (DebugMode) {
            

            System.out.println(this.getDataFolder().getAbsolutePath());
        }
        
        // The plugin is disabled only after its listeners are registered; the lines after this
        // branch still run, so the command executor is set even in the disabled case.
        if (Disabled == true) {
            this.logger.info(pdfFile.getName() + " has been disabled as set in the config");
            this.getServer().getPluginManager().disablePlugin(this);
        } else {
            this.logger.info(pdfFile.getName() + " Version " + pdfFile.getVersion() + " Has been Enabled");
        }
        instance = this;
        this.setUpCmds();


    }

    /**
     * Returns a multi-line report of every setting, gray when unchanged and green when changed.
     * The old values are copied into locals first because the disable/enable cycle below
     * overwrites the fields through onDisable and onEnable. For example, if Default_RegenTime was
     * 5 and the file now says 10, the line reads "Default Regen Time: 10" in green while the other
     * settings stay gray.
     */
    public String reloadConfigs() {
        boolean disabledO = Disabled;
        boolean debugModeO = DebugMode;
        String regenMessageO = RegenMessage;
        boolean regenMsgEnabledO = regenMsgEnabled;
        boolean checkUpdateO = checkupdate;
        boolean autoupdateO = autoupdate;
        int defaultRegenTimeO = DefaultRegenTime;
        boolean exactTimeO = exactTime;

        getServer().getPluginManager().disablePlugin(this);
        getServer().getPluginManager().enablePlugin(this);

        getConfig().options().copyDefaults(true);
        saveConfig();
        String s = "Changes in " + ChatColor.GREEN + "green. \n" +
                (disabledO == (Disabled) ? ChatColor.GRAY + "Disabled: " + Disabled + "\n" : ChatColor.GREEN + "Disabled: " + Disabled + "\n") +
                (debugModeO == (DebugMode) ? ChatColor.GRAY + "Debug Mode: " + DebugMode + "\n" : ChatColor.GREEN + "Debug Mode: " + DebugMode + "\n") +
                (regenMessageO.equals(RegenMessage) ? ChatColor.GRAY + "Regen Msg: " + RegenMessage + "\n" : ChatColor.GREEN + "Regen Msg: " + RegenMessage + "\n") +
                (regenMsgEnabledO == (regenMsgEnabled) ? ChatColor.GRAY + "Regen Msg Enabled: " + regenMsgEnabled + "\n" : ChatColor.GREEN + "Regen Msg Enabled: " + regenMsgEnabled + "\n") +
                (checkUpdateO == (checkupdate) ? ChatColor.GRAY + "Check for Update: " + checkupdate + "\n" : ChatColor.GREEN + "Check for Update: " + checkupdate + "\n") +
                (autoupdateO == (autoupdate) ? ChatColor.GRAY + "Auto Update: " + autoupdate + "\n" : ChatColor.GREEN + "Auto Update: " + autoupdate + "\n") +
                (defaultRegenTimeO == (DefaultRegenTime) ? ChatColor.GRAY + "Default Regen Time: " + DefaultRegenTime + "\n" : ChatColor.GREEN + "Default Regen Time: " + DefaultRegenTime + "\n") +
                (exactTimeO == (exactTime) ? ChatColor.GRAY + "Exact Time: " + exactTime + "\n" : ChatColor.GREEN + "Exact Time: " + exactTime + "\n");


        return s;
    }

    public void setUpCmds() {
        // Assumes the command "cr" is declared in the plugin description; getCommand would
        // otherwise yield null here.
        this.getCommand("cr").setExecutor(new Help());
    }

    /**
     * Holds null until onEnable reaches the assignment, so callers running before enable completes
     * get null.
     */
    final public static ChestRegen getInstance() {

        return instance;
    }

    public static String RegenMessage() {
        return RegenMessage;
    }

    public static Boolean DebugMode() {
        return DebugMode;
    }

    public ChestRegeneration getCR() {
        return this.cr;
    }

    public DispenserUtil getDU() {
        return this.du;
    }

    public static boolean regenMsgEnabled() {
        return regenMsgEnabled;
    }

    /**
     * Plain double recursion: fibonacci(4) = fibonacci(3) + fibonacci(2) = 2 + 1 = 3. The call
     * count grows exponentially with n, and a negative n never reaches a base case, recursing
     * until the stack overflows.
     */
    public int fibonacci(int n) {
        if (n == 0) {
            return 0;
        } else if (n == 1) {
            return 1;
        } else {
            return fibonacci(n - 1) + fibonacci(n - 2);
        }
    }

    public APIListener getL() {
        return this.apil;
    }

    /**
     * Returns the Default_RegenTime value read during the last onEnable, 5 if the config never set
     * it.
     */
    public int getDefaultTime() {
        return this.DefaultRegenTime;
    }

    public Metrics getMetrics() {
        return this.metrics;
    }

    public BookUtil getBookUtil() {
        return this.bu;
    }

    public ItemPackManager getIP() {
        return this.ip;
    }
}
