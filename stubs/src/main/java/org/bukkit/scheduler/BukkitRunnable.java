// Stand-in for the game server's API: a task that schedules itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    public void runTask(JavaPlugin plugin) {
        Bukkit.getServer().getScheduler().runTask(plugin, this);
    }
}
