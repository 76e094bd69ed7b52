// Stand-in for the game server's API: an event; each kind hands back its handler list.
package org.bukkit.event;

public abstract class Event {
    public abstract HandlerList getHandlers();
}
