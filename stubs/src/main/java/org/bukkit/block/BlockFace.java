// Stand-in for the game server's API: the four horizontal directions.
package org.bukkit.block;

public enum BlockFace {
    /**
     * Only the horizontal faces here; the real enum also has UP, DOWN and diagonals.
     */
    NORTH(0, -1), EAST(1, 0), SOUTH(0, 1), WEST(-1, 0);

    private final int modX;
    private final int modZ;

    BlockFace(int modX, int modZ) {
        this.modX = modX;
        this.modZ = modZ;
    }

    public int getModX() {
        return modX;
    }

    public int getModZ() {
        return modZ;
    }
}
