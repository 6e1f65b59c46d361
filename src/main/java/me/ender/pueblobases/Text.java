package me.ender.pueblobases;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** MiniMessage rendering and small player-facing helpers. Never uses legacy colour codes. */
public class Text {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final BasesPlugin plugin;

    public Text(BasesPlugin plugin) {
        this.plugin = plugin;
    }

    public Component parse(String miniMessage) {
        // A null message renders as an empty component.
        return MM.deserialize(miniMessage == null ? "" : miniMessage);
    }

    /** Sends a prefixed MiniMessage line to any sender (player or console). */
    public void send(CommandSender to, String miniMessage) {
        // A blank message sends nothing, and that includes no prefix, so a language entry can be
        // set empty to turn a message off.
        if (miniMessage == null || miniMessage.isBlank()) {
            return;
        }
        // Before the manager exists, messages go out with no prefix.
        String prefix = plugin.manager() != null ? plugin.manager().lang().prefix() : "";
        to.sendMessage(parse(prefix + miniMessage));
    }

    /** Puts an item in the inventory, dropping whatever does not fit. */
    public void giveOrDrop(Player player, ItemStack item) {
        // addItem returns the stacks that did not fit, and each is dropped at the player's feet.
        player.getInventory().addItem(item).values().forEach(rest ->
                player.getWorld().dropItemNaturally(player.getLocation(), rest));
    }
}
