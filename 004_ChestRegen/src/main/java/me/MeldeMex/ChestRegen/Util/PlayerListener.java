/*
 * Handles events for regenerating chests. Right-clicking a registered chest whose regen time is
 * not positive fires an INSTANT ChestRegenEvent. Explosions leave registered chests in place. For
 * per-player-loot chests, RegenChestOpenEvent is cancelled and the chest's stored items go
 * straight into the player's inventory, gated by free slots and a per-player timestamp that the
 * chest keeps. A regen in an unloaded chunk loads that chunk and adds it to stayLoaded, whose
 * chunks then refuse to unload.
 */
package me.MeldeMex.ChestRegen.util;

import java.util.ArrayList;
import java.util.List;

import me.MeldeMex.ChestRegen.API.Events.ChestRegenEvent;
import me.MeldeMex.ChestRegen.API.Events.RegenCause;
import me.MeldeMex.ChestRegen.API.Events.RegenChestOpenEvent;
import me.MeldeMex.ChestRegen.ChestRegen;
import me.MeldeMex.ChestRegen.Chests.Chest;
import me.MeldeMex.ChestRegen.Chests.ChestRegeneration;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class PlayerListener implements Listener
{

	private ChestRegen plugin;
	/**
	 * Filled by onRegen and read by onUnload; within this class chunks are only ever added, so
	 * each one listed stays pinned.
	 */
	public ArrayList<Chunk> stayLoaded = new ArrayList<Chunk>();

	private ChestRegeneration cr;

	/**
	 * Both references come from the ChestRegen singleton, so the plugin instance and its
	 * ChestRegeneration must exist before this listener is built.
	 */
	public PlayerListener()
	{
		plugin = ChestRegen.getInstance();
		this.cr = ChestRegen.getInstance().getCR();

	}

	@EventHandler
	public void ChestOpen(PlayerInteractEvent event)
	{
		if (event.getAction().equals(Action.RIGHT_CLICK_BLOCK))
		{
			if (event.getClickedBlock().getType().equals(Material.CHEST))
			{

				if (plugin.getCR().isRegenChest(event.getClickedBlock().getLocation()))
				{
					Chest chest = plugin.getCR().getChest(event.getClickedBlock().getLocation());
					// A regen time of zero or less (for example -1) fires an INSTANT regen on
					// every right-click; positive times do nothing here, and the interact event
					// itself is never cancelled.
					if (chest.getRegenTime() <= 0)
					{

						ChestRegenEvent chestevent = new ChestRegenEvent(chest, RegenCause.INSTANT);
						Bukkit.getServer().getPluginManager()
								.callEvent(chestevent);
						return;
					}

				}

			}

		}
	}

	@EventHandler
	public void chestExplode(EntityExplodeEvent event)
	{
		// Regen chests are taken out of the explosion so they are not destroyed
		for (int i = 0; i < event.blockList().size(); i++)
		{
			Block block = event.blockList().get(i);
			if (block.getType().equals(Material.CHEST))
			{
				if (plugin.getCR().isRegenChest(block.getLocation()))
				{
					// Stepping i back after removal makes the element that shifted into slot i get
					// checked: with [A, chestB, C], B is removed at i=1, C moves to 1, and i--
					// then i++ revisits 1.
					event.blockList().remove(i);
					i--;
				}
			}
		}
	}

	@EventHandler
	public void onOpen(RegenChestOpenEvent event)
	{
		// Chests without per-player loot are left untouched and the event is not cancelled.
		if (event.getChest().perPlayerLoot())
		{
			// With -1 the chest pays out once per player: no stored record means the items are
			// granted, while any record gets the one-use refusal.
			if (event.getChest().getRegenTime() == -1)
			{
				Chest chest = event.getChest();
				event.setCancelled(true);
				if (!chest.exists(event.getPlayer().getName()))
				{
					long currentTime = System.currentTimeMillis();
					long lastTime = chest.getPlayer(event.getPlayer().getName());
					float timeSinceLastUse = (currentTime - lastTime) / 60000.0F;
					// Compares the player's empty slots with the chest's filled slots, one item
					// per slot. With 3 empty against 5 filled the player is refused and told they
					// need 2 more.
					if (slots(event.getPlayer().getInventory(), true) < slots(
							event.getChest().getInventory(), false))
					{
						event.getPlayer()
								.sendMessage(
										ChatColor.RED
												+ "You do not have enough room in your inventory to redeem the items in this chest!");
						event.getPlayer().sendMessage(
								ChatColor.RED
										+ "You need "
										+ ChatColor.DARK_RED
										+ (slots(event.getChest().getInventory(), false) - slots(
												event.getPlayer().getInventory(), true))
										+ ChatColor.RED + " more open slots");
						return;
					}
					for (ItemStack item : event.getChest().getItems())
					{
						if (item != null)
						{
							event.getPlayer().getInventory().addItem(item);
						}
					}
					event.getPlayer().updateInventory();
					event.getPlayer().sendMessage(
							ChatColor.GREEN
									+ "You have succesfully redeemed the items in this chest");
					// Storing the time makes exists() true for this player, which routes any later
					// open to the refusal branch.
					chest.setPlayer(event.getPlayer().getName(), System.currentTimeMillis());
					return;

				} else
				{
					event.getPlayer().sendMessage(ChatColor.RED + "This is a one use chest!");
					return;
				}
			} else
			{
				Chest chest = event.getChest();
				// Cancelled before any check, so the event stays cancelled even when nothing is
				// granted.
				event.setCancelled(true);
				// The free-slot check comes first, so a player with no recorded use is checked too.
				if (slots(event.getPlayer().getInventory(), true) < slots(
						event.getChest().getInventory(), false))
				{
					event.getPlayer()
							.sendMessage(
									ChatColor.RED
											+ "You do not have enough room in your inventory to redeem the items in this chest!");
					event.getPlayer().sendMessage(
							ChatColor.RED
									+ "You need "
									+ ChatColor.DARK_RED
									+ (slots(event.getChest().getInventory(), false) - slots(
											event.getPlayer().getInventory(), true))
									+ ChatColor.RED + " more open slots");
					return;
				}
				if (!chest.exists(event.getPlayer().getName()))
				{
					for (ItemStack item : event.getChest().getItems())
					{
						if (item != null)
						{
							event.getPlayer().getInventory().addItem(item);
						}
					}
					event.getPlayer().updateInventory();
					event.getPlayer().sendMessage(
							ChatColor.GREEN
									+ "You have succesfully redeemed the items in this chest");
					chest.setPlayer(event.getPlayer().getName(), System.currentTimeMillis());
					return;

				} else
				{
					long currentTime = System.currentTimeMillis();
					long lastTime = chest.getPlayer(event.getPlayer().getName());
					// Milliseconds divided by 60000 gives minutes as a float: 150000 ms since the
					// last use is 2.5 minutes.
					float timeSinceLastUse = (currentTime - lastTime) / 60000.0F;
					// Reaching the regen time exactly is enough, since the test is >=.
					if (timeSinceLastUse >= event.getChest().getRegenTime())
					{
						for (ItemStack item : event.getChest().getItems())
						{
							if (item != null)
							{
								event.getPlayer().getInventory().addItem(item);
							}
						}
						event.getPlayer().updateInventory();
						event.getPlayer().sendMessage(
								ChatColor.GREEN
										+ "You have succesfully redeemed the items in this chest");
						chest.setPlayer(event.getPlayer().getName(), System.currentTimeMillis());
						return;
					} else
					{
						// The remaining wait rounds elapsed minutes down: regen 5 with 2.5 elapsed
						// shows 5 - 2 = 3 minutes.
						event.getPlayer().sendMessage(
								ChatColor.RED
										+ "Please wait "
										+ ChatColor.DARK_RED
										+ (event.getChest().getRegenTime() - (int) timeSinceLastUse)
										+ ChatColor.RED + " minute(s) before you open this chest");

					}

				}
			}
		}

	}

	@EventHandler
	public void onLogOut(PlayerQuitEvent event)
	{
		Player player = event.getPlayer();
		for (int i = 0; i < cr.getChests().size(); i++)
		{
			if (cr.getChests().get(i).perPlayerLoot())
			{
				if (cr.getChests().get(i).exists(player.getName()))
				{

					// Only entries with a stored time of 0 are dropped on quit; entries holding a
					// real timestamp survive logout, so cooldowns persist.
					if (cr.getChests().get(i).getPlayer(player.getName()) == 0)
					{
						cr.getChests().get(i).removePlayer(player.getName());

					}

				}

			}

		}

	}

	@EventHandler
	public void onRegen(ChestRegenEvent event)
	{

		if (!event.getChest().getLocation().getChunk().isLoaded())
		{
			// The contains check keeps each chunk listed once however many regens happen in it.
			if (!stayLoaded.contains(event.getChest().getLocation().getChunk()))
				stayLoaded.add(event.getChest().getLocation().getChunk());
			System.out.println("Chunk not loaded. Now loading");
			event.getChest().getLocation().getChunk().load();
			System.out.println("Chunk is " + event.getChest().getLocation().getChunk().isLoaded());

		}
	}

	@EventHandler
	public void onUnload(ChunkUnloadEvent event)
	{
		if (stayLoaded.contains(event.getChunk()))
		{
			// Refuses to unload any chunk added by onRegen.
			event.setCancelled(true);

		}
	}

	/**
	 * Counts the empty slots of an inventory, or the filled ones when
	 * empty is false.
	 */
	public int slots(Inventory in, boolean empty)
	{
		List<Integer> slots = new ArrayList<Integer>();

		for (int i = 0; i < in.getSize(); i++)
		{
			// A null slot and an AIR stack both count as empty.
			if (in.getItem(i) == null || in.getItem(i).getType() == Material.AIR)
			{
				slots.add(i);
			}

		}

		if (empty)
		{
			return slots.size();
		}
		// Filled count is the size minus the empties: a 27-slot chest with 20 empty slots returns
		// 7 here and 20 when empty is true.
		return in.getSize() - slots.size();
	}
}
