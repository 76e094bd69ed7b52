// Stand-in for the game server's API: makes (or fetches) a world by name.
package org.bukkit;

public class WorldCreator {
    private final String name;

    private WorldCreator(String name) {
        this.name = name;
    }

    public static WorldCreator name(String name) {
        return new WorldCreator(name);
    }

    public String name() {
        return name;
    }

    public World createWorld() {
        return Bukkit.getServer().createWorld(this);
    }
}
