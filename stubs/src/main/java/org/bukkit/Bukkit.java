// Stand-in for the game server's API: the static door to the one running server.
package org.bukkit;

import java.io.File;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    /**
     * Any server replaces the last one here, unlike Bukkit, which throws once one is set.
     */
    public static void setServer(Server s) {
        server = s;
    }

    /** The server folder, which holds one folder per world. */
    public static File getWorldContainer() {
        return server.getWorldContainer();
    }
}
