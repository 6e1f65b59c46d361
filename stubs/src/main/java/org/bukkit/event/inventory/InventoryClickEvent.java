// Stand-in for Paper's server API.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.*;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final Inventory clicked;
    private final InventoryAction action;
    private final ItemStack cursor, current;
    private final int hotbarButton;

    public InventoryClickEvent(InventoryView view, Inventory clicked, InventoryAction action, ItemStack cursor,
                               ItemStack current, int hotbarButton) {
        super(view);
        this.clicked = clicked;
        this.action = action;
        this.cursor = cursor;
        this.current = current;
        this.hotbarButton = hotbarButton;
    }

    public Inventory getClickedInventory() { return clicked; }
    public InventoryAction getAction() { return action; }
    public ItemStack getCursor() { return cursor; }
    public ItemStack getCurrentItem() { return current; }

    /** -1 when the off-hand swap key is used. */
    public int getHotbarButton() { return hotbarButton; }

    public HumanEntity getWhoClicked() { return view.getPlayer(); }
}
