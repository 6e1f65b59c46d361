// Stand-in for Paper's server API.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
