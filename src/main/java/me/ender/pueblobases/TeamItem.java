/*
 * Lists the fixed item kinds. Each kind has an id, a flag for whether it is a protected block, a
 * default material pattern (some contain %color%) and a default display name. configPath builds
 * the config section from the id, and byId finds an entry from an id.
 */
package me.ender.pueblobases;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/** The item catalogue. Every name and material is configurable; ids are fixed. */
public enum TeamItem {

    BLOCK("block", true, "%color%_CONCRETE", "<team_color>Team Block"),
    DOOR("door", true, "%color%_GLAZED_TERRACOTTA", "<team_color>Team Door"),
    GLASS("glass", true, "%color%_STAINED_GLASS", "<team_color>Team Glass"),
    CHEST("chest", true, "%color%_SHULKER_BOX", "<team_color>Team Chest"),
    CORE("core", true, "BEACON", "<team_color>Base Core"),
    SIEGE_TNT("siege_tnt", false, "TNT", "<team_color>Siege TNT"),
    LOCKPICK("lockpick", false, "TRIPWIRE_HOOK", "<team_color>Lockpick"),
    REPAIR("repair_kit", false, "IRON_INGOT", "<team_color>Repair Kit"),
    LOCK("lock", false, "TRIAL_KEY", "<team_color>Lock");

    public final String id;
    /**
     * True for block, door, glass, chest and core; false for TNT, lockpick, repair kit and lock.
     */
    public final boolean protectedBlock;
    public final String defaultMaterial;
    public final String defaultName;

    TeamItem(String id, boolean protectedBlock, String defaultMaterial, String defaultName) {
        this.id = id;
        this.protectedBlock = protectedBlock;
        this.defaultMaterial = defaultMaterial;
        this.defaultName = defaultName;
    }

    /**
     * Example: DOOR gives "items.door", the section whose keys TeamDoorHandler reads.
     */
    public String configPath() {
        return "items." + id;
    }

    /**
     * Case-insensitive linear scan; an unknown or null id yields null.
     */
    public static TeamItem byId(String id) {
        for (TeamItem item : values()) {
            if (item.id.equalsIgnoreCase(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The result follows declaration order, not the set's order: {CORE, BLOCK} gives ["block",
     * "core"].
     */
    public static List<String> ids(Set<TeamItem> items) {
        return Arrays.stream(values()).filter(items::contains).map(i -> i.id).toList();
    }
}
