// Stand-in for the game server's API: a command by name, with its usage text.
package org.bukkit.command;

public class Command {
    private final String usage;

    public Command(String name, String usage) {
        this.usage = usage == null ? "/" + name : usage;
    }

    public String getUsage() {
        return usage;
    }
}
