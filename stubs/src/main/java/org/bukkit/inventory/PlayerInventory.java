// Stand-in for Paper's server API.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

/** 36 storage slots (0-8 the hotbar) and the off hand in slot 40. */
public class PlayerInventory extends Inventory {
    private int held;

    public PlayerInventory(HumanEntity owner) {
        super(owner, 41);
        storage = 36;
    }

    public int getHeldItemSlot() { return held; }
    public void setHeldItemSlot(int slot) { held = slot; }

    /** The live stack, or a fresh air stack for an empty slot. */
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(held);
        return item != null ? item : new ItemStack(Material.AIR, 0);
    }

    public ItemStack getItemInOffHand() {
        ItemStack item = getItem(40);
        return item != null ? item : new ItemStack(Material.AIR, 0);
    }

    public void setItemInMainHand(ItemStack item) { setItem(held, item); }

    public ItemStack getItem(EquipmentSlot slot) {
        // Non-HAND slots all give the off hand; Paper maps armour slots.
        return slot == EquipmentSlot.HAND ? getItemInMainHand() : getItemInOffHand();
    }
}
