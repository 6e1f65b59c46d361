package me.ender.pueblobases;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Team cores.
 * <p>
 * A core is a 3x3x3 structure: a center block, face parts and frame parts at the edges and corners.
 * Its fuel gui holds the items that are burned for energy.
 * <p>
 * While the core has energy (fuel in the gui or a running burn), it counts as active for the area
 * around it. Without energy it offers no defense and goes down with a single hit.
 */
public class CoreManager {
    /**
     * Used only when explosion scaling is off; the power is this times tnt-multiplier, so the
     * default 10 gives 40.
     */
    private static final float TNT_POWER = 4f;

    private final BasesPlugin plugin;
    private final TeamBlockManager manager;
    private final File dataFile;
    /**
     * Keyed by team, so a team holds at most one core. Ticks, region tasks and saves read it from
     * other threads.
     */
    private final Map<String, TeamCore> cores = new ConcurrentHashMap<>();

    public CoreManager(BasesPlugin plugin, TeamBlockManager manager) {
        this.plugin = plugin;
        this.manager = manager;
        dataFile = new File(plugin.getDataFolder(), "cores.yml");
        load();
        // Every 20 ticks, so one tick burns one second of fuel and warnings are checked once a
        // second.
        Tasks.global(plugin, 20L, 20L, this::tick);              // energy + low energy warnings
        Tasks.global(plugin, 1200L, 1200L, this::save);          // minute autosave
    }

    /**
     * One team's core. Implements {@link InventoryHolder}, so the core gui is an ordinary
     * {@link Inventory} owned by this core.
     */
    public final class TeamCore implements InventoryHolder {
        /** The team the core belongs to. */
        public final String team;
        /** The world of the core. */
        public final String world;
        /** The x coordinate of the core center. */
        public final int x;
        /** The y coordinate of the core center. */
        public final int y;
        /** The z coordinate of the core center. */
        public final int z;

        /**
         * The slot count is fixed when the core is created, so changing items.core.slots only
         * affects cores built or loaded afterwards.
         */
        final Inventory fuel;
        double health;
        int burnSeconds;
        /**
         * The activity seen on the last tick. The empty message is sent only on the change from
         * active to inactive.
         */
        boolean wasActive;
        /**
         * Milliseconds of the last low energy warning. 0 means a warning may go out right away.
         */
        long lastLowWarning;

        TeamCore(String team, String world, int x, int y, int z, double health, int burnSeconds) {
            this.team = team;
            this.world = world;
            this.x = x;
            this.y = y;
            this.z = z;
            this.health = health;
            this.burnSeconds = burnSeconds;
            // The core is the holder, so inventory events can tell the fuel gui apart by its
            // holder.
            fuel = Bukkit.createInventory(this, slots(),
                    plugin.text().parse(manager.msg("core-gui-title", "team", manager.teamName(team))));
        }

        @Override
        public @NotNull Inventory getInventory() {
            return fuel;
        }

        /** The remaining health. */
        public double health() {
            return health;
        }

        /** The center of the core. */
        public Location center() {
            World w = Bukkit.getWorld(world);
            // Null when the world is not loaded. Callers have to handle that.
            return w == null ? null : new Location(w, x + 0.5, y + 0.5, z + 0.5);
        }

        /** True for any block of the 3x3x3 structure. */
        public boolean isPart(Block block) {
            // Compares by world name and a Chebyshev distance of 1, so all 27 blocks count, the
            // center included.
            return block.getWorld().getName().equals(world)
                    && Math.abs(block.getX() - x) <= 1
                    && Math.abs(block.getY() - y) <= 1
                    && Math.abs(block.getZ() - z) <= 1;
        }

        List<Block> parts() {
            World w = Bukkit.getWorld(world);
            List<Block> parts = new ArrayList<>();
            if (w == null) return parts;
            // Yields the 27 blocks in a fixed order. build() works out each block's role from its
            // offsets, not from this order.
            for (int dx = -1; dx <= 1; dx++)
                for (int dy = -1; dy <= 1; dy++)
                    for (int dz = -1; dz <= 1; dz++)
                        parts.add(w.getBlockAt(x + dx, y + dy, z + dz));
            return parts;
        }

        /**
         * A box, not a sphere. Each axis is checked on its own, and y has its own radius.
         */
        boolean covers(Location loc, int radius, int verticalRadius) {
            return loc.getWorld() != null && loc.getWorld().getName().equals(world)
                    && Math.abs(loc.getBlockX() - x) <= radius
                    && Math.abs(loc.getBlockZ() - z) <= radius
                    && Math.abs(loc.getBlockY() - y) <= verticalRadius;
        }

        /** True while burning or containing fuel. */
        public boolean isActive() {
            return burnSeconds > 0 || hasFuel();
        }

        boolean hasFuel() {
            for (ItemStack item : fuel.getContents())
                if (fuelValue(item) > 0) return true;
            return false;
        }

        /** The remaining energy in seconds, burning time plus all fuel in the gui. */
        public long energySeconds() {
            // Clamped so a negative stored burn never lowers the total.
            long total = Math.max(0, burnSeconds);
            for (ItemStack item : fuel.getContents())
                total += (long) fuelValue(item) * (item == null ? 0 : item.getAmount());
            return total;
        }

        /** True when the fuel gui is empty. */
        public boolean isEmpty() {
            for (ItemStack item : fuel.getContents())
                if (item != null && !item.getType().isAir()) return false;
            return true;
        }
    }

    /**
     * Find the core of a team, if existing.
     *
     * @param team the team
     * @return the core or null.
     */
    public TeamCore get(String team) {
        return team == null ? null : cores.get(team);
    }

    /**
     * Find the core a block belongs to.
     *
     * @param block the block, any part of a structure
     * @return the core or null.
     */
    public TeamCore at(Block block) {
        // A linear scan. The first match wins, which is enough since cores stay far apart.
        for (TeamCore core : cores.values())
            if (core.isPart(block)) return core;
        return null;
    }

    /**
     * Check whether a team has an active core.
     *
     * @param team the team
     * @return true when this team has fuel or is burning.
     */
    public boolean isActive(String team) {
        TeamCore core = get(team);
        return core != null && core.isActive();
    }

    /**
     * The active core whose area covers a location.
     *
     * @param loc the location
     * @return the active core or null.
     */
    public TeamCore activeCoreAt(Location loc) {
        int r = radius();
        int vr = verticalRadius();
        // The first active covering core is returned. Inactive cores never protect.
        for (TeamCore core : cores.values())
            if (core.isActive() && core.covers(loc, r, vr)) return core;
        return null;
    }

    /**
     * The active core at a location of another team.
     *
     * @param loc  the location
     * @param team the acting team, its own cores never count
     * @return the core or null.
     */
    public TeamCore enemyActiveCoreAt(Location loc, String team) {
        TeamCore core = activeCoreAt(loc);
        // A core whose team no longer exists is not treated as an enemy core.
        return core != null && !core.team.equals(team) && manager.teamExists(core.team) ? core : null;
    }

    /**
     * The fuel value of an item.
     *
     * @param item the item
     * @return the burn seconds, 0 when not a fuel.
     */
    public int fuelValue(ItemStack item) {
        // Plugin items never burn, even when their base material is listed as fuel.
        if (item == null || item.getType().isAir() || manager.itemType(item) != null) return 0;
        // Negative config values are clamped to 0, which means "not a fuel".
        return Math.max(0, manager.config().getInt("items.core.fuel." + item.getType().name(), 0));
    }

    /**
     * Check whether a team may build a core at the clicked block. The structure rises from one
     * block above the clicked block.
     *
     * @param team   the team
     * @param placed the clicked block
     * @return the error message or null when placement is fine.
     */
    public String placementError(String team, Block placed) {
        TeamCore existing = get(team);
        if (existing != null) {
            return manager.msg("core-already",
                    "x", String.valueOf(existing.x), "y", String.valueOf(existing.y), "z", String.valueOf(existing.z));
        }
        Block center = placed.getRelative(0, 1, 0);
        // For example, a radius of 20 means centers must be more than 40 blocks apart on x or z.
        int minDistance = radius() * 2;

        // cores must stay at least twice the radius apart horizontally, at any height
        for (TeamCore other : cores.values())
            if (other.covers(center.getLocation(), minDistance, Integer.MAX_VALUE / 2))
                return manager.msg("core-too-close");

        for (int dx = -1; dx <= 1; dx++)
            for (int dy = -1; dy <= 1; dy++)
                for (int dz = -1; dz <= 1; dz++) {
                    Block part = center.getRelative(dx, dy, dz);
                    // Only the clicked block (the -1 layer's center under the core) is exempt.
                    // Every other cell must be free.
                    if (part.equals(placed)) continue;
                    // Open doors are rejected too, since their block may look replaceable.
                    if (!part.isReplaceable() || manager.isTeamBlock(part) || manager.doors().isOpen(part))
                        return manager.msg("core-no-space");
                }
        return null;
    }

    /**
     * Build the core structure and the core.
     *
     * @param team   the team
     * @param placed the clicked block, the structure rises above it
     */
    public void build(String team, Block placed) {
        Block center = placed.getRelative(0, 1, 0);
        TeamCore core = new TeamCore(team, center.getWorld().getName(), center.getX(), center.getY(), center.getZ(),
                manager.maxHealth(TeamItem.CORE), 0);
        // Registered before the blocks are set, so at() already finds the core for the new parts.
        cores.put(team, core);

        Material centerMaterial = manager.materialFor(TeamItem.CORE, team);
        Material frame = partMaterial("frame-material", "%color%_CONCRETE", team);
        Material face = partMaterial("face-material", "%color%_STAINED_GLASS", team);

        for (Block part : core.parts()) {
            // Counts the axes offset from the center: 0 is the center, 1 is a face, 2 or 3 is an
            // edge or corner frame.
            int edges = (part.getX() != core.x ? 1 : 0) + (part.getY() != core.y ? 1 : 0)
                    + (part.getZ() != core.z ? 1 : 0);
            Material material = edges == 0 ? centerMaterial : (edges == 1 ? face : frame);
            // Physics is off so the parts don't update or drop while they are being placed.
            part.setType(material, false);
            manager.save(part, new TeamBlockRecord(TeamItem.CORE, team, core.health, material, new HashMap<>()));
        }
        save();
    }

    private Material partMaterial(String key, String fallback, String team) {
        Material material = manager.resolveMaterial(manager.config().getString("items.core." + key, fallback), team);
        if (material == null) material = manager.resolveMaterial(fallback, team);
        // Non-block materials would make setType fail, so stone is the last fallback.
        return material != null && material.isBlock() ? material : Material.STONE;
    }

    /**
     * Remove all blocks of the structure.
     *
     * @param core the core
     */
    public void clearStructure(TeamCore core) {
        for (Block part : core.parts()) {
            TeamBlockRecord record = manager.get(part);
            // Only blocks still recorded as this team's core are cleared. Anything else that now
            // sits in the box stays.
            if (record != null && record.type() == TeamItem.CORE && record.team().equals(core.team)) {
                manager.remove(part);
                part.setType(Material.AIR, false);
            }
        }
    }

    /**
     * Remove the core registry entry, closing open guis.
     *
     * @param core the core
     * @return the fuel items to drop.
     */
    public List<ItemStack> remove(TeamCore core) {
        // Removed first so pending tickCore runs see the core is gone and stop.
        cores.remove(core.team);
        // Copied because closing an inventory changes its viewer list.
        for (HumanEntity viewer : new ArrayList<>(core.fuel.getViewers())) viewer.closeInventory();
        List<ItemStack> contents = new ArrayList<>();
        for (ItemStack item : core.fuel.getContents())
            if (item != null && !item.getType().isAir()) contents.add(item);
        // Cleared so the returned items cannot be taken from the gui again and duplicated.
        core.fuel.clear();
        save();
        return contents;
    }

    /**
     * Restore a core to full health.
     *
     * @param core the core
     * @return true when healed.
     */
    public boolean repair(TeamCore core) {
        double max = manager.maxHealth(TeamItem.CORE);
        if (core.health >= max) return false;
        core.health = max;
        save();
        return true;
    }

    /**
     * Damage a core with one enemy TNT.
     *
     * @param core the core
     * @return true when the core reached 0 hp.
     */
    public boolean damage(TeamCore core) {
        // A core without energy goes to 0 hp on any single hit.
        if (!core.isActive()) {
            core.health = 0;
            return true;
        }
        double damage = manager.config().getDouble("items.core.damage-per-tnt", 2.5);
        // The offline and siege multipliers scale every hit. For example, 2.5 × 2 × 1 takes 5 hp.
        core.health -= damage * manager.offlineMultiplier(core.team) * plugin.siegeEventMultiplier();
        // A small epsilon absorbs floating point leftovers from repeated fractional hits.
        return core.health <= 0.0001;
    }

    /**
     * Destroy a core: remove it and its structure, explode when it still had energy and drop its fuel.
     *
     * @param core           the core
     * @param attackerTeam   the attacking team
     */
    public void destroy(TeamCore core, String attackerTeam) {
        // Energy and center are read before remove() empties the gui, since both depend on its
        // contents.
        boolean explodes = core.isActive();
        float power = explosionPower(core.energySeconds());
        Location center = core.center();
        List<ItemStack> contents = remove(core);
        clearStructure(core);
        if (center == null) return;

        boolean breakBlocks = manager.config().getBoolean("items.core.explosion.breaks-blocks", true);
        boolean fire = manager.config().getBoolean("items.core.explosion.sets-fire", false);
        // Runs on the region that owns the center. The drop comes 2 ticks later, so items are not
        // thrown by the blast.
        Tasks.at(plugin, center, () -> {
            if (explodes) {
                center.getWorld().createExplosion(center, power, fire, breakBlocks);
            } else {
                center.getWorld().playSound(center, Sound.BLOCK_BEACON_DEACTIVATE, 1.5F, 0.6F);
            }
            Tasks.at(plugin, center, 2L, () -> {
                for (ItemStack item : contents) center.getWorld().dropItemNaturally(center, item);
            });
        });
        if (manager.config().getBoolean("items.core.broadcast-destroy", true)) {
            Bukkit.broadcast(plugin.text().parse(manager.msg("core-destroyed-broadcast",
                    "team", manager.teamName(core.team), "attacker", manager.teamName(attackerTeam))));
        }
    }

    /**
     * The explosion power for an energy amount. Disabled scaling means a vanilla TNT blast times
     * the configured multiplier.
     *
     * @param energySeconds the remaining energy
     * @return the power.
     */
    public float explosionPower(long energySeconds) {
        FileConfiguration cfg = manager.config();
        if (!cfg.getBoolean("items.core.explosion.scale-with-energy", false))
            return (float) (TNT_POWER * cfg.getDouble("items.core.explosion.tnt-multiplier", 10.0));
        double min = cfg.getDouble("items.core.explosion.min-power", 4.0);
        double perHour = cfg.getDouble("items.core.explosion.power-per-hour", 8.0);
        double max = cfg.getDouble("items.core.explosion.max-power", 60.0);
        // Linear in energy hours, clamped to [0, max]. For example, 2 hours with defaults gives 4
        // + 16 = 20.
        return (float) Math.max(0, Math.min(max, min + (perHour * energySeconds) / 3600.0));
    }

    /**
     * Open the fuel gui.
     *
     * @param player the player
     * @param core   the core
     */
    public void open(Player player, TeamCore core) {
        player.openInventory(core.fuel);
        player.sendActionBar(statusBar(core));
    }

    private Component statusBar(TeamCore core) {
        return plugin.text().parse(manager.msg(core.isActive() ? "core-energy" : "core-no-energy",
                "time", TeamBlockManager.formatTime(core.energySeconds()),
                "health", TeamBlockManager.formatHealth(core.health),
                "max", TeamBlockManager.formatHealth(manager.maxHealth(TeamItem.CORE))));
    }

    private void tick() {
        for (TeamCore core : new ArrayList<>(cores.values())) {
            World world = Bukkit.getWorld(core.world);
            // Unloaded cores are ticked right here, so fuel keeps burning while nobody is near.
            if (world == null || !world.isChunkLoaded(core.x >> 4, core.z >> 4)) {
                tickCore(core);
                continue;
            }
            Location center = new Location(world, core.x, core.y, core.z);
            // Loaded cores are ticked on the thread that owns their region, so block reads stay on
            // the right thread.
            if (Tasks.owns(center)) tickCore(core);
            else Tasks.at(plugin, center, () -> tickCore(core));
        }
    }

    private void tickCore(TeamCore core) {
        // the core may have been removed or replaced since this tick was scheduled
        if (cores.get(core.team) != core) return;
        long now = System.currentTimeMillis();
        long warnAt = manager.config().getLong("items.core.low-energy-warning-seconds", 3600);
        long repeat = manager.config().getLong("items.core.warning-repeat-minutes", 15) * 60000L;

        // clear cores whose center block is gone
        if (isStale(core)) return;

        // consume the next fuel when the current burn is done
        if (core.burnSeconds <= 0) consumeNext(core);
        if (core.burnSeconds > 0) core.burnSeconds--;

        boolean active = core.isActive();
        long energy = core.energySeconds();

        if (core.wasActive && !active) teamMessage(core.team, manager.msg("core-empty"));
        // Warns at most once per repeat interval while energy stays at or below the threshold.
        if (active && energy <= warnAt && now - core.lastLowWarning >= repeat) {
            core.lastLowWarning = now;
            teamMessage(core.team, manager.msg("core-low-energy", "time", TeamBlockManager.formatTime(energy)));
        }
        // Going back over the threshold resets the timer, so the next dip warns at once.
        if (energy > warnAt) core.lastLowWarning = 0;
        core.wasActive = active;

        for (HumanEntity viewer : core.fuel.getViewers()) viewer.sendActionBar(statusBar(core));
    }

    // only checks loaded chunks owned by the current thread; false means not checked or intact
    private boolean isStale(TeamCore core) {
        World world = Bukkit.getWorld(core.world);
        if (world == null || !world.isChunkLoaded(core.x >> 4, core.z >> 4)) return false;
        // Blocks may only be read on the owning thread, so cores owned elsewhere are skipped this
        // tick.
        if (!Tasks.owns(new Location(world, core.x, core.y, core.z))) return false;
        Block center = world.getBlockAt(core.x, core.y, core.z);
        TeamBlockRecord record = manager.get(center);
        if (record != null && record.type() == TeamItem.CORE && record.team().equals(core.team)) return false;

        Location dropAt = center.getLocation().add(0.5, 0.5, 0.5);
        // remove() closes guis and empties the fuel first, so the items drop only once.
        for (ItemStack item : remove(core)) world.dropItemNaturally(dropAt, item);
        clearStructure(core);
        plugin.getLogger().warning("The core of team " + manager.teamName(core.team)
                + " no longer existed in the world and was removed.");
        return true;
    }

    private void consumeNext(TeamCore core) {
        ItemStack[] contents = core.fuel.getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            int value = fuelValue(contents[slot]);
            if (value > 0) {
                // Mutates a copy from getContents(), then writes it back with setItem.
                contents[slot].setAmount(contents[slot].getAmount() - 1);
                core.fuel.setItem(slot, contents[slot].getAmount() > 0 ? contents[slot] : null);
                core.burnSeconds += value;
                return;
            }
        }
    }

    // message and sound for every online member of the team
    private void teamMessage(String team, String text) {
        for (Player player : manager.teams().onlineMembers(team)) {
            plugin.text().send(player, text);
            Tasks.on(plugin, player, () ->
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 0.6f));
        }
    }

    private void load() {
        if (!dataFile.exists()) return;
        YamlConfiguration data = YamlConfiguration.loadConfiguration(dataFile);
        ConfigurationSection section = data.getConfigurationSection("cores");
        if (section == null) return;
        for (String team : section.getKeys(false)) {
            ConfigurationSection c = section.getConfigurationSection(team);
            if (c == null) continue;
            // A missing health value loads as full health, and a missing burn as 0.
            TeamCore core = new TeamCore(team, c.getString("world", "world"), c.getInt("x"), c.getInt("y"),
                    c.getInt("z"), c.getDouble("health", manager.maxHealth(TeamItem.CORE)), c.getInt("burn-seconds"));
            ConfigurationSection items = c.getConfigurationSection("items");
            if (items != null)
                for (String slot : items.getKeys(false)) {
                    try {
                        int index = Integer.parseInt(slot);
                        // Slots past the current gui size are dropped, for example after slots was
                        // lowered.
                        if (index < core.fuel.getSize()) core.fuel.setItem(index, items.getItemStack(slot));
                    } catch (NumberFormatException ignored) {
                        // non-numeric slot keys are skipped
                    }
                }
            // Seeded so a core loaded without energy does not send an empty message on the first
            // tick.
            core.wasActive = core.isActive();
            cores.put(team, core);
        }
    }

    /**
     * Save the cores to disk.
     */
    public synchronized void save() {
        YamlConfiguration data = new YamlConfiguration();
        for (TeamCore core : cores.values()) {
            String path = "cores." + core.team;
            data.set(path + ".world", core.world);
            data.set(path + ".x", core.x);
            data.set(path + ".y", core.y);
            data.set(path + ".z", core.z);
            data.set(path + ".health", core.health);
            data.set(path + ".burn-seconds", core.burnSeconds);
            ItemStack[] contents = core.fuel.getContents();
            for (int i = 0; i < contents.length; i++)
                if (contents[i] != null && !contents[i].getType().isAir())
                    data.set(path + ".items." + i, contents[i]);
        }
        try {
            data.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save cores.yml: " + e.getMessage());
        }
    }

    /**
     * The horizontal protection radius. Two cores must be at least twice this apart.
     *
     * @return the radius in blocks.
     */
    public int radius() {
        return Math.max(1, manager.config().getInt("items.core.radius", 20));
    }

    /**
     * The vertical protection radius.
     *
     * @return the radius in blocks.
     */
    public int verticalRadius() {
        return Math.max(1, manager.config().getInt("items.core.vertical-radius", 32));
    }

    private int slots() {
        int slots = manager.config().getInt("items.core.slots", 27);
        // Rounded down to whole rows of 9 and clamped to 1..6 rows. For example, 30 gives 27.
        return Math.max(9, Math.min(54, (slots / 9) * 9));
    }

    /**
     * The configured special health multiplier, at least 1.
     *
     * @return the multiplier.
     */
    public double specialHealthMultiplier() {
        return Math.max(1.0, manager.config().getDouble("items.core.special-health-multiplier", 2.0));
    }

    /**
     * The lockpick time multiplier for chests of a team with an active core.
     *
     * @return the multiplier.
     */
    public double lockpickTimeMultiplier() {
        return Math.max(1.0, manager.config().getDouble("items.core.lockpick-time-multiplier", 2.0));
    }

    /**
     * True when an active core protects normal blocks, not only the team blocks.
     *
     * @return the setting.
     */
    public boolean protectsNormalBlocks() {
        return manager.config().getBoolean("items.core.protect-normal-blocks", true);
    }

    /**
     * True when the protected areas also block building by enemies.
     *
     * @return the setting.
     */
    public boolean blocksEnemyBuilding() {
        return manager.config().getBoolean("items.core.block-enemy-building", true);
    }
}
