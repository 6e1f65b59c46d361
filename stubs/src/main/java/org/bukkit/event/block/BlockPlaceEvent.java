// Stand-in for Paper's server API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.*;

public class BlockPlaceEvent extends BlockEvent implements Cancellable {
    private final Player player;
    private final ItemStack itemInHand;
    private final EquipmentSlot hand;

    public BlockPlaceEvent(Block placed, Player player, ItemStack itemInHand, EquipmentSlot hand) {
        super(placed);
        this.player = player;
        this.itemInHand = itemInHand;
        this.hand = hand;
    }

    public Block getBlockPlaced() { return block; }
    public Player getPlayer() { return player; }
    public ItemStack getItemInHand() { return itemInHand; }
    public EquipmentSlot getHand() { return hand; }
}
