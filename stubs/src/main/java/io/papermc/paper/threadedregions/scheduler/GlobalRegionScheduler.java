// Stand-in for Paper's server API.
package io.papermc.paper.threadedregions.scheduler;

import java.util.*;
import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;

/** Holds the global, region and entity tasks of the stand-in server, run by its tick. */
public class GlobalRegionScheduler {
    private final List<ScheduledTask> tasks = new ArrayList<>();
    private long now;

    /** A period of 0 runs once; the first run is at least one tick away. */
    ScheduledTask add(Plugin plugin, Consumer<ScheduledTask> body, EntityScheduler owner, Runnable retired, long delay,
                      long period) {
        ScheduledTask task = new ScheduledTask(plugin, body, owner, retired, now + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task) {
        return add(plugin, task, null, null, 1, 0);
    }

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks,
                                        long periodTicks) {
        // Delays under 1 become 1 and a period of 0 runs once; Paper throws on either.
        return add(plugin, task, null, null, initialDelayTicks, periodTicks);
    }

    /** Cancels every global, region and entity task of the plugin. */
    public void cancelTasks(Plugin plugin) {
        tasks.stream().filter(t -> t.plugin == plugin).forEach(ScheduledTask::cancel);
        tasks.removeIf(ScheduledTask::isCancelled);
    }

    /** Stand-in: one server tick; runs the due tasks in scheduling order (not those of disabled plugins). */
    public void tick() {
        now++;
        for (ScheduledTask task : new ArrayList<>(tasks)) {
            if (task.cancelled || !task.plugin.isEnabled()) {
                tasks.remove(task);
                continue;
            }
            if (task.due > now) continue;
            if (task.period > 0) task.due += task.period;
            else tasks.remove(task);
            task.body.accept(task);
            if (task.cancelled) tasks.remove(task);
        }
    }

    /** Drops the pending tasks of a gone entity and runs their retired callbacks. */
    void retire(EntityScheduler owner) {
        for (ScheduledTask task : new ArrayList<>(tasks)) {
            if (task.owner != owner) continue;
            tasks.remove(task);
            if (!task.cancelled && task.retired != null) task.retired.run();
        }
    }
}
