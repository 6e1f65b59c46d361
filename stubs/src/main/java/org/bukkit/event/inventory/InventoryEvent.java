// Stand-in for Paper's server API.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.*;

public abstract class InventoryEvent extends Event {
    protected final InventoryView view;

    protected InventoryEvent(InventoryView view) { this.view = view; }
    public InventoryView getView() { return view; }

    /** The top inventory. */
    public Inventory getInventory() { return view.getTopInventory(); }
}
