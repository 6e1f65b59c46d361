// Stand-in for Paper's server API.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import java.io.*;
import java.nio.file.*;
import java.util.logging.*;
import org.bukkit.*;
import org.bukkit.plugin.Plugin;
import standin.StandInServer;

public abstract class JavaPlugin implements Plugin {
    private final LifecycleEventManager<Plugin> lifecycle = new LifecycleEventManager<>();
    private final Logger logger = Logger.getAnonymousLogger();
    private String name;
    private File dataFolder;
    private boolean enabled;

    public JavaPlugin() {}

    /** Stand-in: name and data folder, set by the server before enabling; logs become "log" lines. */
    public final void init(String name, File dataFolder) {
        this.name = name;
        this.dataFolder = dataFolder;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                StandInServer.emit("log " + r.getLevel() + " [" + name + "]: " + r.getMessage());
            }

            @Override public void flush() {}
            @Override public void close() {}
        });
    }

    /** Stand-in: marks the plugin enabled or disabled, nothing else. */
    public final void setEnabled(boolean enabled) { this.enabled = enabled; }

    @Override public void onEnable() {}
    @Override public void onDisable() {}
    @Override public final String getName() { return name; }
    @Override public final boolean isEnabled() { return enabled; }
    @Override public final Logger getLogger() { return logger; }
    @Override public final File getDataFolder() { return dataFolder; }
    @Override public final Server getServer() { return Bukkit.getServer(); }
    public final LifecycleEventManager<Plugin> getLifecycleManager() { return lifecycle; }

    /** The resource from this plugin's class loader, or null. */
    public InputStream getResource(String path) { return getClass().getClassLoader().getResourceAsStream(path); }

    /** Copies the resource into the data folder; an existing file stays unless replace. */
    public void saveResource(String path, boolean replace) {
        File out = new File(dataFolder, path);
        // Bukkit warns when keeping an existing file; here it returns silently.
        if (out.exists() && !replace) return;
        out.getParentFile().mkdirs();
        // A missing resource gives NullPointerException here; Bukkit throws
        // IllegalArgumentException.
        try (InputStream in = getResource(path)) {
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
