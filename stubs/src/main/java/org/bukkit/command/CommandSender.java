// Stand-in for the game server's API: who types a command.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
