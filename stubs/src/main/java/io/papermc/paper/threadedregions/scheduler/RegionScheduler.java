// Stand-in for Paper's server API.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import org.bukkit.*;
import org.bukkit.plugin.Plugin;

public class RegionScheduler {
    /** Runs on the next tick. */
    public ScheduledTask run(Plugin plugin, Location location, Consumer<ScheduledTask> task) {
        return runDelayed(plugin, location, task, 1);
    }

    public ScheduledTask runDelayed(Plugin plugin, Location location, Consumer<ScheduledTask> task, long delayTicks) {
        // The location is ignored, unlike Folia: the task joins the global queue.
        return Bukkit.getGlobalRegionScheduler().add(plugin, task, null, null, delayTicks, 0);
    }
}
