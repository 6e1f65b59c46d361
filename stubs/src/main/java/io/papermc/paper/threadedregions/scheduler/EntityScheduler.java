// Stand-in for Paper's server API.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** Tasks of one entity; null is returned once the entity is gone. */
public class EntityScheduler {
    private boolean retired;

    /** Runs on the next tick. */
    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        return runAtFixedRate(plugin, task, retired, 1, 0);
    }

    /**
     * A period of 0 runs once here; Paper rejects it.
     */
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired,
                                       long initialDelayTicks, long periodTicks) {
        return this.retired ? null
                : Bukkit.getGlobalRegionScheduler().add(plugin, task, this, retired, initialDelayTicks, periodTicks);
    }

    /** Stand-in: the entity went away; its pending tasks are dropped and their retired callbacks run. */
    public void retire() {
        retired = true;
        Bukkit.getGlobalRegionScheduler().retire(this);
    }
}
