package me.MeldeMex.ChestRegen.API;

/**
 * Why a regen chest is regenerated; APIListener turns it into the chest's regen message.
 */
public enum RegenCause {
	/**
	 * Each constant has a case in APIListener's switch. A new constant needs one there too, or its
	 * regen message is not set.
	 */
	SHEDULED, INSTANT, REGENALL, INSTANTCOMMAND, CUSTOM
}
