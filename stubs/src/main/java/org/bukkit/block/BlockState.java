// Stand-in for Paper's server API.
package org.bukkit.block;

/** A live view of a block (not a snapshot). */
public class BlockState {
    final Block block;

    BlockState(Block block) { this.block = block; }
    public Block getBlock() { return block; }
}
