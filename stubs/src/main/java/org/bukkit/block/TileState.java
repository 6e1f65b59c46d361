// Stand-in for Paper's server API.
package org.bukkit.block;

import org.bukkit.persistence.PersistentDataContainer;

public class TileState extends BlockState {
    TileState(Block block) { super(block); }
    public PersistentDataContainer getPersistentDataContainer() { return block.getWorld().tileData(block); }
}
