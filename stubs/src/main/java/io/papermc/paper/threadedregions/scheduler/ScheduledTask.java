// Stand-in for Paper's server API.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;

public class ScheduledTask {
    final Plugin plugin;
    final Consumer<ScheduledTask> body;
    final EntityScheduler owner;
    final Runnable retired;
    final long period;
    long due;
    boolean cancelled;

    ScheduledTask(Plugin plugin, Consumer<ScheduledTask> body, EntityScheduler owner, Runnable retired, long due,
                  long period) {
        this.plugin = plugin;
        this.body = body;
        this.owner = owner;
        this.retired = retired;
        this.due = due;
        this.period = period;
    }

    public Plugin getOwningPlugin() { return plugin; }
    /**
     * Unlike Paper, this returns nothing; the scheduler drops the task later.
     */
    public void cancel() { cancelled = true; }
    public boolean isCancelled() { return cancelled; }
}
