// Stand-in for Paper's server API.
package org.bukkit.entity;

import static standin.StandInServer.emit;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.event.inventory.*;
import org.bukkit.inventory.*;
import standin.StandInServer;

public class HumanEntity extends LivingEntity implements InventoryHolder {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    InventoryView view;

    public HumanEntity(String name, Location location) {
        super(location);
        this.name = name;
    }

    public String getName() { return name; }
    @Override public PlayerInventory getInventory() { return inventory; }

    /** Closes the open view, fires InventoryOpenEvent and, unless cancelled, opens a view (else null). */
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        InventoryView opened = new InventoryView(top, inventory, this);
        InventoryOpenEvent event = new InventoryOpenEvent(opened);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return null;
        top.getViewers().add(this);
        return view = opened;
    }

    /** The open view, or a view of the own inventory. */
    public InventoryView getOpenInventory() {
        // A fresh view is built on each call with the own inventory as both top and bottom;
        // Bukkit's default view has the crafting grid on top.
        return view != null ? view : new InventoryView(inventory, inventory, this);
    }

    public void closeInventory() {
        if (view == null) return;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
        view.getTopInventory().getViewers().remove(this);
        view = null;
    }

    @Override
    public void sendActionBar(Component message) { emit("actionbar " + name + ": " + StandInServer.plain(message)); }
}
