// Stand-in for Paper's server API.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;

public interface Plugin {
    String getName();

    boolean isEnabled();

    Logger getLogger();

    File getDataFolder();

    Server getServer();

    void onEnable();

    void onDisable();
}
