// Stand-in for Paper's server API.
package org.bukkit.plugin;

import java.lang.reflect.*;
import java.util.*;
import org.bukkit.event.*;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler spec) {}

    private final List<Plugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    /** Stand-in: makes the plugin known by name. */
    public void addPlugin(Plugin plugin) { plugins.add(plugin); }

    public Plugin getPlugin(String name) {
        return plugins.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    /** Registers the listener's public @EventHandler methods that take one Event. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned here, whereas Bukkit also registers non-public
        // @EventHandler methods declared in the listener class.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler spec = method.getAnnotation(EventHandler.class);
            if (spec != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method, spec));
            }
        }
    }

    /** Runs the matching handlers by priority, then registration order; a handler's exception is rethrown. */
    public void callEvent(Event event) {
        List<Handler> matching = handlers.stream()
                .filter(h -> h.method.getParameterTypes()[0].isInstance(event))
                .sorted(Comparator.comparing(h -> h.spec.priority())).toList();
        for (Handler h : matching) {
            if (!h.plugin.isEnabled() || h.spec.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            // Paper logs a handler's exception and goes on to the next handler; here the exception
            // propagates and ends the dispatch.
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException r) throw r;
                if (e.getCause() instanceof Error r) throw r;
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** If enabled: onDisable, then disabled, and its handlers dropped. */
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        plugin.onDisable();
        ((JavaPlugin) plugin).setEnabled(false);
        handlers.removeIf(h -> h.plugin == plugin);
    }

    public void disablePlugins() { plugins.forEach(this::disablePlugin); }
}
