// Stand-in for Paper's server API.
package org.bukkit.util;

import org.bukkit.block.Block;

/**
 * Unlike Bukkit's, corners given out of order are not swapped.
 */
public record BoundingBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
    public static BoundingBox of(Block b) {
        return new BoundingBox(b.getX(), b.getY(), b.getZ(), b.getX() + 1, b.getY() + 1, b.getZ() + 1);
    }

    public boolean contains(double x, double y, double z) {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }
}
