/*
 * Returns a random item count between two bounds, both included, using Math.random; instances keep
 * no state.
 */
package me.MeldeMex.ChestRegen.util;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class ItemMatch {

    public ItemMatch() {

    }

    public ItemStack getRandomMatch(ItemStack item) {
        throw new Error("Unresolved compilation problems: \n\tThe constructor ItemStack() is not visible\n\tSyntax error, insert \";\" to complete BlockStatements\n");
    }

    /**
     * Example: min 2, max 5 gives Math.random() times 4, floored to 0..3, plus 2, so 2..5;
     * maxAmount below minAmount breaks this range.
     */
    public int getAmount(int minAmount, int maxAmount) {
        // Uniform random value in [minAmount, maxAmount]
        return minAmount + (int) (Math.random() * (maxAmount - minAmount + 1));
    }

    public Material getRandomItem() {
        throw new Error("Unresolved compilation problem: \n\tThis method must return a result of type Material\n");
    }
}
