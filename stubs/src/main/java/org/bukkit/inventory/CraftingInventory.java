// Stand-in for Paper's server API.
package org.bukkit.inventory;

import java.util.Arrays;

/** Slot 0 the result, slots 1-9 the matrix. */
public class CraftingInventory extends Inventory {
    public CraftingInventory(ItemStack... matrix) {
        super(null, 10);
        for (int i = 0; i < matrix.length; i++) setItem(i + 1, matrix[i]);
    }

    public ItemStack[] getMatrix() { return Arrays.copyOfRange(getContents(), 1, 10); }
    public ItemStack getResult() { return getItem(0); }
    public void setResult(ItemStack item) { setItem(0, item); }
}
