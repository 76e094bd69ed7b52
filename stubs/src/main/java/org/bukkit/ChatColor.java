// Stand-in for the game server's API: chat colours, written into text as the section sign and a code.
package org.bukkit;

/**
 * Only eight of Bukkit's colours exist here.
 */
public enum ChatColor {
    DARK_GREEN('2'), DARK_RED('4'), GRAY('7'), DARK_GRAY('8'), GREEN('a'), RED('c'), WHITE('f'), ITALIC('o');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }
}
