// Stand-in for Paper's server API.
package org.bukkit.event.inventory;

import org.bukkit.event.*;
import org.bukkit.inventory.*;

public class InventoryMoveItemEvent extends Event implements Cancellable {
    private final Inventory source;

    /**
     * The item and destination are dropped here, while Bukkit keeps both for getItem and
     * getDestination.
     */
    public InventoryMoveItemEvent(Inventory source, ItemStack item, Inventory destination) { this.source = source; }
    public Inventory getSource() { return source; }
}
