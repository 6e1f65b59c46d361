// Stand-in for Paper's server API.
package org.bukkit.block;

import org.bukkit.inventory.*;

/** Not produced by the stand-in: a chest's inventory holder is always the Chest itself. */
public class DoubleChest implements InventoryHolder {
    private final InventoryHolder left, right;

    public DoubleChest(InventoryHolder left, InventoryHolder right) {
        this.left = left;
        this.right = right;
    }

    public InventoryHolder getLeftSide(boolean useSnapshot) { return left; }
    public InventoryHolder getRightSide(boolean useSnapshot) { return right; }
    @Override public Inventory getInventory() { return left.getInventory(); }
}
