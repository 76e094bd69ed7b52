/*
 * Represents one regenerating chest: its location, a snapshot of its contents taken at creation, a
 * regen interval in minutes, an optional item pack name and a map from player name to a long
 * value. canRegen compares the elapsed minutes with the interval. regen refills the block either
 * from the snapshot or from clones of the named pack's items, optionally prints the configured
 * message, and restarts the timer. The inventory methods read the block at the stored location on
 * every call, so they reflect the world as it is at that moment.
 */
package me.MeldeMex.ChestRegen;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class RegenChest {
	private Location location;
	private boolean regenerated;
	private long lastRegenTime;
	private int regenTime;
	private ItemStack[] items;
	private int chestId = -1;
	private String regenMessage;
	private boolean perplayer;
	private String chestpack;

	/**
	 * getPlayer reports 0 for absent names, so exists is what tells a stored 0 apart from a
	 * missing entry; setPlayers swaps in the given map itself.
	 */
	HashMap<String, Long> players = new HashMap<String, Long>();

	/**
	 * The snapshot and the timer start here, so the first regen can happen regenTime minutes after
	 * creation; an empty chestpack means regen uses the snapshot.
	 */
	public RegenChest(Chest ch, int time, boolean perplayer) {
		this.regenTime = time;
		this.lastRegenTime = System.currentTimeMillis();
		this.location = ch.getLocation();
		this.setChestpack("");
		this.perplayer = perplayer;
		this.setChestContent(ch.getBlockInventory().getContents());
	}

	public void setChestId(int i) {
		chestId = i;
	}

	/**
	 * Elapsed time is in minutes: 90,000 ms since the last regen is 1.5, which passes a regenTime
	 * of 1. regen() restarts the time through updateTime(), which also clears the regenerated flag.
	 */
	public boolean canRegen() {
		long currentTime = System.currentTimeMillis();
		float timeSinceLastRegen = (float) (currentTime - lastRegenTime) / 60000;
		if (timeSinceLastRegen >= this.regenTime) {
			if (!regenerated) {
				return true;
			}
		}
		return false;
	}

	public void updateTime() {
		this.lastRegenTime = System.currentTimeMillis();
		regenerated = false;
	}

	public Integer getChestId() {
		return this.chestId;
	}

	/**
	 * When the block is no longer a chest, the items are discarded without notice.
	 */
	public void setChestItems(ItemStack[] items) {
		BlockState s = this.location.getBlock().getState();
		if (s instanceof Chest) {
			Inventory c = ((Chest) s).getInventory();
			c.setContents(items);
		}
	}

	/**
	 * A missing block is first replaced with a chest so the items have somewhere to go. Both
	 * branches end by printing the regen message (when enabled) and restarting the timer; a missing
	 * pack returns before that.
	 */
	public void regen() {
		if (!this.getLocation().getBlock().getType().equals(Material.CHEST)) {
			this.getLocation().getBlock().setType(Material.CHEST);
		}
		if (!this.chestpack.equals("")) {
			if (ChestRegen.getInstance().getIP().exists(chestpack)) {
				try {
					boolean single = true;
					// More than 27 slots means the block is part of a double chest, whose combined
					// inventory Bukkit returns, so the pack is asked for its larger layout.
					if (this.getInventory().getContents().length > 27) {
						single = false;
					}
					ArrayList<ItemStack> items = ChestRegen.getInstance().getIP().getItemPack(chestpack).getItems(single);
					// Cloning each non-null stack keeps edits made in the chest from touching the
					// pack's own stacks; null entries stay empty slots.
					ItemStack[] tempInv = new ItemStack[items.size()];
					for (int i = 0; i < items.size(); i++) {
						ItemStack is = items.get(i);
						if (is != null) {
							tempInv[i] = is.clone();
						}
					}
					// The stored items stay as they are, so they come back once the pack is cleared.
					this.setChestItems(tempInv);
				} catch (Exception e) {
					e.printStackTrace();
				}
				this.regenerated = true;
			} else {
				System.out.println("ERROR: ChestPack '" + this.chestpack + "' does not exists!");
				return;
			}
		} else {
			this.setChestItems(this.items);
		}
		// Each occurrence of chestlocation becomes the world name and coordinates, such as world
		// X: 10.0 Y: 64.0 Z: -5.0. replaceAll reads the search text as a regex, which for this
		// plain word matches literally.
		String RegenMessage = "{ChestRegen} "
				+ ChestRegen.RegenMessage().replaceAll(
						"chestlocation",
						getLocation().getWorld().getName() + " X: "
								+ getLocation().getX() + " Y: "
								+ getLocation().getY() + " Z: "
								+ getLocation().getZ());
		if (ChestRegen.regenMsgEnabled()) {
			System.out.println(RegenMessage);
		}
		this.updateTime();
	}

	public String getRegenMessage() {
		return this.regenMessage;
	}

	public void setRegenMessage(String regenMessage) {
		this.regenMessage = regenMessage;
	}

	public ItemStack[] getItems() {
		return this.items;
	}

	public String getChestpack() {
		return this.chestpack;
	}

	public void setChestpack(String chestpack) {
		this.chestpack = chestpack;
	}

	public void setPlayer(String s, Long l) {
		players.put(s, l);
	}

	public Long getPlayer(String s) {
		if (players.containsKey(s)) {
			return players.get(s);
		} else {
			return 0L;
		}
	}

	public boolean exists(String s) {
		return players.containsKey(s);
	}

	public void removePlayer(String s) {
		players.remove(s);
	}

	public void setPlayers(HashMap<String, Long> hash) {
		this.players = hash;
	}

	public int getRegenTime() {
		return this.regenTime;
	}

	public void setRegenTime(int i) {
		this.regenTime = i;
	}

	public Inventory getInventory() {
		BlockState s = this.location.getBlock().getState();
		Inventory c;
		if (s instanceof Chest) {
			c = ((Chest) s).getInventory();
		} else {
			// A fresh 27-slot inventory with no holder stands in when the block is not a chest, so
			// callers get an Inventory of single-chest size instead of null.
			c = ChestRegen.getInstance().getServer().createInventory(null, 27);
		}
		return c;
	}

	public Location getLocation() {
		return this.location;
	}

	protected void setChestContent(ItemStack[] items) {
		this.items = items;
	}

	/**
	 * Returns the same field as isPerplayer.
	 */
	public boolean perPlayerLoot() {
		return this.perplayer;
	}

	public long getLastTime() {
		return this.lastRegenTime;
	}

	public boolean isPerplayer() {
		return perplayer;
	}

}
