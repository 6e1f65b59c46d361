package me.ender.pueblobases;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Used when a player interacts with a placed base item.
 */
@FunctionalInterface
public interface ItemAction {
    /**
     * Handle the interaction.
     *
     * @param player the player
     * @param block  the interacted block
     * @param record the block's record
     */
    void use(Player player, Block block, TeamBlockRecord record);
}
