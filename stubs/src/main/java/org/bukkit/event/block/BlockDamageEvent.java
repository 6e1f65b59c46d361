// Stand-in for Paper's server API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class BlockDamageEvent extends BlockEvent implements Cancellable {
    private final Player player;
    private boolean instaBreak;

    /**
     * The item in hand is dropped here, while Bukkit keeps it for getItemInHand.
     */
    public BlockDamageEvent(Player player, Block block, ItemStack itemInHand) {
        super(block);
        this.player = player;
    }

    public Player getPlayer() { return player; }
    public boolean getInstaBreak() { return instaBreak; }
    public void setInstaBreak(boolean instaBreak) { this.instaBreak = instaBreak; }
}
