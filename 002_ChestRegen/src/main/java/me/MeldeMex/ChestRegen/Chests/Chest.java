/*
 * Keeps a copy of a chest's contents and a regen interval in minutes, and restores the chest once
 * that interval has passed. The constructor and setItemStack copy the items, canRegen compares the
 * time since the last regen with regenTime, and regen refills the live chest. With a chest pack
 * name set, regen fills the chest from that pack instead and skips the message and metrics. A
 * per-player map of string keys to Long times is stored alongside.
 */
package me.MeldeMex.ChestRegen.Chests;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import me.MeldeMex.ChestRegen.ChestRegen;
import me.MeldeMex.ChestRegen.Metrics.Metrics;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

@SuppressWarnings("deprecation")
public class Chest implements Serializable {
	/**
	 * Fixed stream identifier, so Chest objects written with Java serialization still read back
	 * under this value.
	 */
	private static final long serialVersionUID = -3600784699590695910L;
	private int regenTime;
	/**
	 * Epoch milliseconds, set at construction and on every regen path.
	 */
	private long lastRegenTime;
	private String regenMessage;
	private org.bukkit.block.Chest chest;
	private ItemStack[] items;
	private boolean perplayer;
	private String chestpack;
	private Integer chestid;
	HashMap<String, Long> players = new HashMap<String, Long>();

	/**
	 * The chest's block inventory is copied here, so items added to the live chest later do not
	 * change what regen puts back.
	 */
	public Chest(org.bukkit.block.Chest ch, int time, boolean b) {
		regenTime = time;
		lastRegenTime = System.currentTimeMillis();
		chest = ch;
		perplayer = b;
		chestpack = "";
		Inventory inv = chest.getBlockInventory();
		ItemStack[] tempInv = inv.getContents();
		setItemStack(tempInv);
	}
	public void setChestId(int i) {
		chestid = i;
	}
	public Integer getChestId() {
		return chestid;
	}
	public boolean canRegen() {
		long currentTime = System.currentTimeMillis();
		// Milliseconds become minutes: 90,000 ms gives 1.5, which fails when regenTime is 2, and
		// 120,000 ms gives 2.0, which passes; with regenTime 0 any non-negative elapsed time
		// passes.
		float timeSinceLastRegen = ((float) (currentTime - lastRegenTime)) / (1000 * 60);

		if (ChestRegen.DebugMode()) {
			System.out.println("Can.Regen Loaded");
		}
		if (timeSinceLastRegen >= regenTime) {
			return true;
		}
		return false;
	}
	public void setItemStack(ItemStack[] tempInv) {
		// Each non-null stack is cloned and each null slot stays null, so slot positions are kept
		// and later edits to the live stacks never reach the stored copy.
		items = new ItemStack[tempInv.length];
		for (int i = 0; i < tempInv.length; i++) {
			ItemStack is = tempInv[i];
			if (is != null) {
				items[i] = is.clone();
			}
		}
	}
	public void setRegenTime(int time) {
		regenTime = time;
	}
	public int getRegenTime() {
		return regenTime;
	}
	public void regen() {
		ArrayList<ItemStack> items;
		// With a chest pack set, the pack replaces the chest contents, the clock is reset and the
		// method returns here. The message and metrics below run only for chests without a pack.
		if (!chestpack.equals("")) {
			if (ChestRegen.getInstance().getIP().exists(
					chestpack)) {
				try {
					items = ChestRegen.getInstance().getIP()
							.getItemPack(chestpack).getItems();
					org.bukkit.inventory.ItemStack[] it = new org.bukkit.inventory.ItemStack[items
							.size()];
					chest.getInventory().setContents(items.toArray(it));
				} catch (Exception e) {
					// Pack too large for the chest: fall back to its first half
					items = ChestRegen.getInstance().getIP()
							.getItemPack(chestpack).getItems();
					org.bukkit.inventory.ItemStack[] it = new org.bukkit.inventory.ItemStack[items
							.subList(0, items.size() / 2).size()];
					chest.getInventory().setContents(
							items.subList(0, items.size() / 2).toArray(it));
				}
			} else {
				System.out.println("ERROR: ChestPack '" + chestpack
						+ "' does not exists!");
			}
			// The clock resets even when the pack is missing, so the next attempt waits a full
			// interval.
			lastRegenTime = System.currentTimeMillis();
			return;
		}
		lastRegenTime = System.currentTimeMillis();
		chest.getInventory().clear();
		// Fresh clones are placed in the world, so players taking or changing items never alter
		// the stored copy.
		ItemStack[] tempInv = new ItemStack[this.items.length];
		for (int i = 0; i < this.items.length; i++) {
			ItemStack is = this.items[i];
			if (is != null) {
				tempInv[i] = is.clone();
			}
		}
		chest.getInventory().setContents(tempInv);
		// The first argument of replaceAll is a regular expression; each "chestlocation" in the
		// configured message becomes the world name and X, Y, Z.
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
		// Each regen creates a "Chests" graph and adds a plotter that reports 1.
		Metrics metrics = ChestRegen.getInstance().getMetrics();
		Metrics.Graph graph = metrics.createGraph("Chests");
		graph.addPlotter(new Metrics.Plotter("Chests Regenerated") {
			@Override
			public int getValue() {
				return 1;
			}
		});
	}
	public Location getLocation() {
		return chest.getLocation();
	}
	public ItemStack[] getItems() {
		return items;
	}
	/**
	 * Writes the given array straight into the live chest and leaves the stored copy and
	 * lastRegenTime unchanged.
	 */
	public void setTempInv(ItemStack[] inv) {
		chest.getInventory().clear();
		chest.getInventory().setContents(inv);
		Metrics metrics = ChestRegen.getInstance().getMetrics();
		Metrics.Graph graph = metrics.createGraph("Chests");
		graph.addPlotter(new Metrics.Plotter("Chests Regenerated") {
			@Override
			public int getValue() {
				return 1;
			}
		});
	}
	public boolean perPlayerLoot() {
		return perplayer;
	}
	public void setChestPack(String s) {
		// Null becomes "", which regen reads as no pack, so its equals check never meets null.
		if (s == null) s = "";
		chestpack = s;
	}
	public void setPlayer(String s, Long l) {
		players.put(s, l);
	}
	/**
	 * Unknown keys give 0L, so only exists tells a missing key from a stored 0.
	 */
	public Long getPlayer(String s) {
		if (players.containsKey(s)) {
			return players.get(s);
		}
		return 0L;
	}
	public boolean exists(String s) {
		return players.containsKey(s);
	}
	public void removePlayer(String s) {
		players.remove(s);
	}
	public void setPlayers(HashMap<String, Long> hash) {
		// The map is kept by reference, so later changes to the caller's map show up here.
		players = hash;
	}
	public Long getLastTime() {
		return lastRegenTime;
	}
	public void setRegenMessage(String s) {
		regenMessage = s;
	}
	public String getRegenMessage() {
		return regenMessage;
	}
	public String getChestPack() {
		return chestpack;
	}
	public Inventory getInventory() {
		// Builds a new 27-slot inventory with no holder, filled from the stored copy and not from
		// the chest's current contents.
		Inventory i = Bukkit.createInventory(null, 27);
		i.setContents(this.getItems());
		return i;
	}
}
