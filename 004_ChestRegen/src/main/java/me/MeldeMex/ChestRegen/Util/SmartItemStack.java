/*
 * Holds only a private integer rarity, with no constructors or methods.
 */
package me.MeldeMex.ChestRegen.util;

public class SmartItemStack
{

	private int rarity;

}
