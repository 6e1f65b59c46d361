// Stand-in for Paper's server API.
package org.bukkit.inventory;

import java.util.*;
import org.bukkit.Location;
import org.bukkit.block.BlockState;
import org.bukkit.entity.HumanEntity;

/** Fixed slots holding the live stacks; an air or empty stack reads as null. */
public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final List<HumanEntity> viewers = new ArrayList<>();

    /** Slots that addItem fills. */
    int storage;

    public Inventory(InventoryHolder holder, int size) {
        this.holder = holder;
        items = new ItemStack[size];
        storage = size;
    }

    public int getSize() { return items.length; }

    public ItemStack getItem(int slot) {
        ItemStack item = items[slot];
        return item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item;
    }

    public void setItem(int slot, ItemStack item) { items[slot] = item; }

    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[items.length];
        for (int i = 0; i < contents.length; i++) contents[i] = getItem(i);
        return contents;
    }

    public void clear() { Arrays.fill(items, null); }
    public List<HumanEntity> getViewers() { return viewers; }
    /**
     * The snapshot flag is ignored and the same holder is returned for both values, whereas Paper
     * gives a block state snapshot only when the flag is true.
     */
    public InventoryHolder getHolder(boolean useSnapshot) { return holder; }

    /** The container block's location, else null. */
    public Location getLocation() {
        return holder instanceof BlockState state ? state.getBlock().getLocation() : null;
    }

    /** Fills similar stacks up to their max stack size, then empty slots; returns what did not fit by argument index. */
    public Map<Integer, ItemStack> addItem(ItemStack... stacks) {
        Map<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            int rest = stack.getAmount(), max = stack.getType().getMaxStackSize();
            for (int pass = 0; pass < 2; pass++) {
                for (int slot = 0; slot < storage && rest > 0; slot++) {
                    ItemStack there = getItem(slot);
                    if (pass == 0 ? there == null || !there.isSimilar(stack) : there != null) continue;
                    int moved = Math.min(rest, max - (there == null ? 0 : there.getAmount()));
                    if (moved <= 0) continue;
                    if (there == null) {
                        items[slot] = there = stack.clone();
                        there.setAmount(moved);
                    } else {
                        there.setAmount(there.getAmount() + moved);
                    }
                    rest -= moved;
                }
            }
            if (rest > 0) {
                ItemStack back = stack.clone();
                back.setAmount(rest);
                left.put(i, back);
            }
        }
        return left;
    }
}
