// Stand-in for the game server's API: a firework effect; the plug-in uses only its types.
package org.bukkit;

/**
 * Only the Type enum exists here; no effect can be built, unlike Bukkit's builder.
 */
public final class FireworkEffect {
    public enum Type {
        BALL, BALL_LARGE, STAR, BURST, CREEPER
    }
}
