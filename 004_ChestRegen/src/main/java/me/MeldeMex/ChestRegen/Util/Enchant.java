/*
 * Holds an enchantment as its numeric id for serialization and looks it up again by that id.
 */
package me.MeldeMex.ChestRegen.Util;

import java.io.Serializable;

import org.bukkit.enchantments.Enchantment;

public class Enchant implements Serializable{
	
	private final int id;

	public Enchant(Enchantment enchantment) {
		this.id = enchantment.getId();
	}

	public Enchantment getEnchantMent() {
		return Enchantment.getById(id);
	}

}
