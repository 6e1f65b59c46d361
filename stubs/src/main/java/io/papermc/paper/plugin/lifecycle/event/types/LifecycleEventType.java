// Stand-in for Paper's server API.
package io.papermc.paper.plugin.lifecycle.event.types;

/** O: the owner type; E: the event type. */
public final class LifecycleEventType<O, E> {
}
