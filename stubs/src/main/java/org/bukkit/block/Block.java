// Stand-in for Paper's server API.
package org.bukkit.block;

import java.util.Objects;
import org.bukkit.*;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

/** A position in a world, equal by world name and coordinates; its content lives in the World. */
public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Chunk getChunk() { return world.getChunkAt(x >> 4, z >> 4); }
    public Material getType() { return world.data(this).getMaterial(); }
    public void setType(Material type) { setType(type, true); }

    /** The physics flag is ignored. */
    public void setType(Material type, boolean applyPhysics) { world.set(this, type.createBlockData()); }

    public BlockData getBlockData() { return world.data(this).clone(); }
    public void setBlockData(BlockData data, boolean applyPhysics) { world.set(this, data.clone()); }
    public Block getRelative(BlockFace face) { return getRelative(face.getModX(), face.getModY(), face.getModZ()); }
    public Block getRelative(int dx, int dy, int dz) { return new Block(world, x + dx, y + dy, z + dz); }

    /**
     * Only these four materials count as replaceable here; the server treats many more as
     * replaceable.
     */
    public boolean isReplaceable() {
        Material t = getType();
        return t == Material.AIR || t == Material.WATER || t == Material.LAVA || t == Material.SHORT_GRASS;
    }

    /** A live state: Chest, Container, TileState or a plain BlockState, by material. */
    public BlockState getState(boolean useSnapshot) {
        Material t = getType();
        if (t == Material.CHEST || t == Material.TRAPPED_CHEST) return new Chest(this);
        if (t == Material.BARREL || t.name().endsWith("SHULKER_BOX")) return new Container(this);
        return t == Material.BEACON ? new TileState(this) : new BlockState(this);
    }

    /** Drops the block's material, then turns it to air. */
    public boolean breakNaturally() {
        // Unlike the server, no loot table or tool is consulted.
        world.dropItemNaturally(getLocation(), new ItemStack(getType()));
        setType(Material.AIR);
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Block b && b.x == x && b.y == y && b.z == z && b.world.getName().equals(world.getName());
    }

    @Override public int hashCode() { return Objects.hash(world.getName(), x, y, z); }
}
