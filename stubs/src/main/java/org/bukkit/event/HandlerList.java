// Stand-in for the game server's API: the handler list an event kind hands back. The stand-in's plug-in
// manager finds handlers on the registered listeners, so this list holds nothing itself.
package org.bukkit.event;

public class HandlerList {
}
