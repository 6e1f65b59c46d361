/*
 * Runs the admin /bases command. "reload" reloads the manager and reports it. "give <item>
 * [amount]" checks, in order, the argument count, that the sender is a player, that the item id is
 * available and that the amount parses. It then asks the manager for an item coloured for the
 * player's team, reports the stack's real size and hands it over. Tab completion offers the
 * subcommands and then the available item ids.
 */
package me.ender.pueblobases;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.Collection;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** /bases give &lt;item&gt; [amount] and /bases reload. */
public class BasesCommand implements BasicCommand {

    /**
     * The plug-in is kept rather than its manager; execute asks it for the manager on each call.
     */
    private final BasesPlugin plugin;

    public BasesCommand(BasesPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(CommandSourceStack source, String[] args) {
        CommandSender sender = source.getSender();
        TeamBlockManager manager = plugin.manager();
        // Only exactly one argument counts as reload, so "reload now" falls through to the usage
        // message.
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            manager.reload();
            plugin.text().send(sender, manager.msg("command-reloaded"));
            return;
        }
        if (args.length < 2 || args.length > 3 || !args[0].equalsIgnoreCase("give")) {
            plugin.text().send(sender, manager.msg("command-usage"));
            return;
        }
        // Syntax is checked before the sender, so the console gets the usage text for bad input
        // and the players-only text for a valid give.
        if (!(sender instanceof Player player)) {
            plugin.text().send(sender, manager.msg("command-players-only"));
            return;
        }
        TeamItem type = TeamItem.byId(args[1]);
        // An id that names a real material but no team item, such as glass, also ends here, and
        // the reply lists the available ids.
        if (!plugin.isAvailable(type)) {
            plugin.text().send(sender, manager.msg("command-unknown-item", "item", args[1],
                    "items", String.join(", ", TeamItem.ids(plugin.availableItems()))));
            return;
        }
        int amount;
        try {
            // Without a third argument one item is given; text such as "x" makes parseInt throw,
            // and the raw text is echoed back.
            amount = args.length == 3 ? Integer.parseInt(args[2]) : 1;
        } catch (NumberFormatException e) {
            plugin.text().send(sender, manager.msg("command-bad-amount", "amount", args[2]));
            return;
        }
        // The stack may hold fewer than asked: a request for 100 blocks yields 64, so the reply
        // below reads the stack rather than the parsed amount.
        ItemStack item = manager.createItem(type, manager.teamOf(player), amount);
        plugin.text().send(sender, manager.msg("command-given",
                "amount", String.valueOf(item.getAmount()), "item", type.id));
        plugin.text().giveOrDrop(player, item);
    }

    @Override
    public Collection<String> suggest(CommandSourceStack source, String[] args) {
        if (args.length <= 1) return List.of("give", "reload");
        if (args.length == 2 && args[0].equalsIgnoreCase("give")) return TeamItem.ids(plugin.availableItems());
        return List.of();
    }

    @Override
    public String permission() {
        // Senders without this permission, such as bob in the tests, get the server's
        // unknown-command reply and receive nothing.
        return "pueblobases.admin";
    }
}
