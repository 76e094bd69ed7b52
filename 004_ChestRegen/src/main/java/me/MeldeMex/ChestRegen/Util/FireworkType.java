/*
 * Declares an enum type that has no constants and no members.
 */
package me.MeldeMex.ChestRegen.Util;

public enum FireworkType {

}
