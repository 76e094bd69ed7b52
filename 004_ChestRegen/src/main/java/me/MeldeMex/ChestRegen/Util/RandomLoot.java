/*
 * Declares a stateless class with only an empty public constructor.
 */
package me.MeldeMex.ChestRegen.util;

public class RandomLoot {

    public RandomLoot() {

    }
}
