package me.ender.pueblobases;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/**
 * Scheduling on Paper's region-aware schedulers (global region, region by location, entity), which
 * also run on Folia.
 */
public final class Tasks {

    /**
     * Static helpers only; not instantiated.
     */
    private Tasks() {
    }

    /** True on Folia, whose regionised server class only exists there. */
    public static boolean isFolia() {
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** A repeating task on the global region; the first run comes after the delay. */
    public static ScheduledTask global(Plugin plugin, long delay, long period, Runnable task) {
        // The lambda adapts the Runnable to the scheduler's Consumer; delay and period are in
        // ticks.
        return Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, t -> task.run(), delay, period);
    }

    /** Runs the task on the next tick, on the region that owns the location. */
    public static void at(Plugin plugin, Location location, Runnable task) {
        // Always deferred, even when the current thread already owns the region; check owns() to
        // run inline.
        Bukkit.getRegionScheduler().run(plugin, location, t -> task.run());
    }

    /** Runs the task after the delay in ticks, on the region that owns the location. */
    public static void at(Plugin plugin, Location location, long delay, Runnable task) {
        Bukkit.getRegionScheduler().runDelayed(plugin, location, t -> task.run(), delay);
    }

    /** Whether the current thread owns the location's region. */
    public static boolean owns(Location location) {
        return Bukkit.isOwnedByCurrentRegion(location);
    }

    /** Runs the task on the entity's scheduler; nothing runs once the entity is gone. */
    public static void on(Plugin plugin, Entity entity, Runnable task) {
        // A null retired callback means nothing is run if the entity is removed first.
        entity.getScheduler().run(plugin, t -> task.run(), null);
    }

    /** A repeating task on the entity's scheduler; retired runs when the entity goes away. */
    public static ScheduledTask onRepeating(Plugin plugin, Entity entity, long delay, long period,
                                            Consumer<ScheduledTask> task, Runnable retired) {
        // Delay and period are in ticks; the task receives its own handle so it can cancel itself.
        return entity.getScheduler().runAtFixedRate(plugin, task, retired, delay, period);
    }

    /** Drops every task of the plugin. */
    public static void cancelAll(Plugin plugin) {
        Bukkit.getGlobalRegionScheduler().cancelTasks(plugin);
    }
}
