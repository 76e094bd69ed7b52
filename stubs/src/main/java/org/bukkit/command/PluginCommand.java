// Stand-in for the game server's API: a command a plug-in declares in its plugin.yml.
package org.bukkit.command;

public class PluginCommand extends Command {
    private CommandExecutor executor;

    public PluginCommand(String name, String usage) {
        super(name, usage);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /**
     * Null until set in this stub; the real class falls back to the owning plug-in.
     */
    public CommandExecutor getExecutor() {
        return executor;
    }
}
