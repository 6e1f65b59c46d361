// Stand-in for Paper's server API.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.*;
import java.util.*;
import java.util.stream.Collectors;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.inventory.*;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}
    public static Server getServer() { return server; }
    /**
     * Replaces any earlier server, unlike Bukkit, which refuses to set one twice.
     */
    public static void setServer(Server s) { server = s; }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static ScoreboardManager getScoreboardManager() { return server.getScoreboardManager(); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static void broadcast(Component message) { server.broadcast(message); }
    public static GlobalRegionScheduler getGlobalRegionScheduler() { return server.getGlobalRegionScheduler(); }
    public static RegionScheduler getRegionScheduler() { return server.getRegionScheduler(); }

    public static boolean isOwnedByCurrentRegion(Location location) {
        return server.isOwnedByCurrentRegion(location);
    }

    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        // The title is dropped, unlike Bukkit, which shows it.
        return new Inventory(owner, size);
    }

    /** Only the block tags minecraft:shulker_boxes and minecraft:buttons exist; others give null. */
    public static <T> Tag<T> getTag(String registry, NamespacedKey tag, Class<T> type) {
        // The registry argument is ignored here, unlike Bukkit.
        String suffix = switch (tag.toString()) {
            case "minecraft:shulker_boxes" -> "SHULKER_BOX";
            case "minecraft:buttons" -> "_BUTTON";
            default -> null;
        };
        if (suffix == null) return null;
        Set<T> values = Arrays.stream(Material.values()).filter(m -> m.name().endsWith(suffix))
                .map(type::cast).collect(Collectors.toSet());
        return () -> values;
    }
}
