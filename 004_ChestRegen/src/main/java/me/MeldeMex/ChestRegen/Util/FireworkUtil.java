/*
 * Converts firework effect types and flicker flags to and from lowercase words, with BALL as the
 * default type. The five recognised words map one-to-one to the five handled types, so converting
 * a word to a type and back returns the word in lowercase.
 */
package me.MeldeMex.ChestRegen.Util;

import org.bukkit.FireworkEffect;

public class FireworkUtil {

	public FireworkEffect.Type stringToType(String string)
	{
		if (string.equalsIgnoreCase("ball"))
		{
			return FireworkEffect.Type.BALL;
		} else if (string.equalsIgnoreCase("balllarge"))
		{
			return FireworkEffect.Type.BALL_LARGE;
		} else if (string.equalsIgnoreCase("star"))
		{
			return FireworkEffect.Type.STAR;
		} else if (string.equalsIgnoreCase("burst"))
		{
			return FireworkEffect.Type.BURST;
		} else if (string.equalsIgnoreCase("creeper"))
		{
			return FireworkEffect.Type.CREEPER;
		}
		// Any other word, such as "rocket", falls back to BALL.
		return FireworkEffect.Type.BALL;
	}

	public String typeToString(FireworkEffect.Type type)
	{
		switch (type)
		{
		case BALL:
			return "ball";
		case BALL_LARGE:
			return "balllarge";
		case CREEPER:
			return "creeper";
		case BURST:
			return "burst";
		case STAR:
			return "star";
		default:
			return "ball";
		}
	}
	
	/**
	 * Only "noflicker", in any case, turns flicker off; any other word turns it on.
	 */
	public boolean flicker(String s)
	{
		if (s.equalsIgnoreCase("noflicker"))
			return false;
		else
			return true;
	}
	public String flicker(boolean s)
	{
		if (s)
			return "flicker";
		else
			return "noflicker";
	}
}
