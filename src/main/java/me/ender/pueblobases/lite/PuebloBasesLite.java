/*
 * Lite edition of the plugin: it names itself "Lite", offers a fixed set of six items, and
 * canEnable reports false when a plugin named PuebloBasesPro is loaded.
 */
package me.ender.pueblobases.lite;

import java.util.EnumSet;
import java.util.Set;

import me.ender.pueblobases.BasesPlugin;
import me.ender.pueblobases.TeamItem;

/** Lite edition: block, door, chest, core, Siege TNT and lockpick. */
public final class PuebloBasesLite extends BasesPlugin {

    /**
     * Glass, repair kit and lock are left out of this edition.
     */
    private static final Set<TeamItem> ITEMS = EnumSet.of(
            TeamItem.BLOCK, TeamItem.DOOR, TeamItem.CHEST, TeamItem.CORE, TeamItem.SIEGE_TNT,
            TeamItem.LOCKPICK);

    @Override
    public String editionName() {
        return "Lite";
    }

    @Override
    public Set<TeamItem> availableItems() {
        return ITEMS;
    }

    @Override
    protected boolean canEnable() {
        // The lookup is by plugin name, so it only detects the Pro edition when it is loaded under
        // exactly that name.
        if (getServer().getPluginManager().getPlugin("PuebloBasesPro") != null) {
            getLogger().warning("PuebloBases Pro is installed: Lite turns itself off. "
                    + "Remove the Lite jar.");
            return false;
        }
        return true;
    }
}
