// Stand-in for Paper's server API.
package org.bukkit.event.inventory;

public enum InventoryAction {
    PLACE_ALL, PLACE_SOME, PLACE_ONE, SWAP_WITH_CURSOR, HOTBAR_SWAP, MOVE_TO_OTHER_INVENTORY, PICKUP_ALL, NOTHING
}
