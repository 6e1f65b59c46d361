// Stand-in for Paper's server API.
package org.bukkit.block;

import org.bukkit.inventory.*;

public class Container extends TileState implements InventoryHolder {
    Container(Block block) { super(block); }
    @Override public Inventory getInventory() { return block.getWorld().inventory(block, this); }
}
