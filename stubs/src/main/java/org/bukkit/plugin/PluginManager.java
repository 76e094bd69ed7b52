// Stand-in for the game server's API: registers listeners and calls events on them, and enables and
// disables plug-ins. An event reaches each @EventHandler method whose parameter is its class or a
// supertype, from LOWEST to MONITOR priority.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final List<Handler> handlers = new ArrayList<Handler>();

    private static class Handler {
        final JavaPlugin plugin;
        final Listener listener;
        final Method method;
        final EventHandler annotation;

        Handler(JavaPlugin plugin, Listener listener, Method method) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.annotation = method.getAnnotation(EventHandler.class);
        }
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // getMethods finds only public handlers in this stub, where the real manager also reads
        // non-public declared ones.
        for (Method m : listener.getClass().getMethods()) {
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes().length == 1
                    && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                m.setAccessible(true);
                handlers.add(new Handler(plugin, listener, m));
            }
        }
    }

    public void callEvent(Event event) {
        List<Handler> called = new ArrayList<Handler>();
        for (Handler h : handlers) {
            if (h.method.getParameterTypes()[0].isInstance(event)) {
                called.add(h);
            }
        }
        Collections.sort(called, new Comparator<Handler>() {
            @Override
            public int compare(Handler a, Handler b) {
                return a.annotation.priority().compareTo(b.annotation.priority());
            }
        });
        // Each matching handler runs even after a cancel, since this stub's EventHandler has no
        // ignoreCancelled, unlike the real one.
        for (Handler h : called) {
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                System.err.println("Could not pass " + event.getClass().getSimpleName() + " to " + h.plugin.getDescription().getName());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void enablePlugin(JavaPlugin plugin) {
        if (!plugin.isEnabled()) {
            plugin.setEnabled(true);
            // An exception from onEnable propagates in this stub and leaves the plug-in marked
            // enabled, where the real loader logs it.
            plugin.onEnable();
        }
    }

    /** Calls onDisable, then drops the plug-in's listeners and tasks. */
    public void disablePlugin(JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            plugin.setEnabled(false);
            try {
                plugin.onDisable();
            } finally {
                for (int i = handlers.size() - 1; i >= 0; i--) {
                    if (handlers.get(i).plugin == plugin) {
                        handlers.remove(i);
                    }
                }
                Bukkit.getServer().getScheduler().cancelTasks(plugin);
            }
        }
    }
}
