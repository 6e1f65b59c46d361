// Stand-in for Paper's server API.
package org.bukkit.event;

/** The cancel state lives here; only events that implement Cancellable honour it. */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
