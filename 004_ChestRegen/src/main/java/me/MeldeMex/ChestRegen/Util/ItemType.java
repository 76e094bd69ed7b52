package me.MeldeMex.ChestRegen.util;

/**
 * Item type for itemstacks
 */
enum ItemType{
    /**
     * Package-private, so only code in the util package can use it.
     */
    TOOL,
    WEAPON,
    FOOD;
}
