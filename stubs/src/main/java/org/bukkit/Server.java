// Stand-in for Paper's server API.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.*;
import java.util.Collection;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scoreboard.ScoreboardManager;

public interface Server {
    PluginManager getPluginManager();

    ScoreboardManager getScoreboardManager();

    Collection<? extends Player> getOnlinePlayers();

    World getWorld(String name);

    void broadcast(Component message);

    GlobalRegionScheduler getGlobalRegionScheduler();

    RegionScheduler getRegionScheduler();

    boolean isOwnedByCurrentRegion(Location location);
}
