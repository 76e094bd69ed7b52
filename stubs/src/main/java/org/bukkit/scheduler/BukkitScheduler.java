// Stand-in for the game server's API: runs tasks on the server's ticks (20 a second while it runs).
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<Task>();
    private long currentTick;

    private static class Task {
        final JavaPlugin plugin;
        final Runnable runnable;
        final long period;
        long next;

        Task(JavaPlugin plugin, Runnable runnable, long next, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }
    }

    /** First run after the delay (the next tick at the soonest), then every period ticks. */
    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, currentTick + Math.max(delay, 1), Math.max(period, 1)));
    }

    /** Runs once, on the next tick. */
    public void runTask(JavaPlugin plugin, Runnable task) {
        tasks.add(new Task(plugin, task, currentTick + 1, 0));
    }

    public void cancelTasks(JavaPlugin plugin) {
        for (int i = tasks.size() - 1; i >= 0; i--) {
            if (tasks.get(i).plugin == plugin) {
                tasks.remove(i);
            }
        }
    }

    /** One server tick: runs the tasks that are due. */
    public void tick() {
        currentTick++;
        for (Task t : new ArrayList<Task>(tasks)) {
            if (t.next > currentTick || !tasks.contains(t)) {
                continue;
            }
            if (t.period == 0) {
                tasks.remove(t);
            } else {
                t.next = currentTick + t.period;
            }
            try {
                t.runnable.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
