// Stand-in for Paper's server API.
package io.papermc.paper.plugin.lifecycle.event;

import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;
import java.util.*;

public class LifecycleEventManager<O> {
    private final List<Map.Entry<LifecycleEventType<?, ?>, LifecycleEventHandler<?>>> handlers = new ArrayList<>();

    public <E> void registerEventHandler(LifecycleEventType<? super O, ? extends E> type,
                                         LifecycleEventHandler<? super E> handler) {
        handlers.add(Map.entry(type, handler));
    }

    /** Stand-in: runs the handlers registered for the type. */
    @SuppressWarnings("unchecked")
    public <E> void fire(LifecycleEventType<?, E> type, E event) {
        for (var entry : handlers) {
            // Unlike Paper, nothing fires automatically; handlers run only from this call, matched
            // by type reference.
            if (entry.getKey() == type) ((LifecycleEventHandler<E>) entry.getValue()).run(event);
        }
    }
}
