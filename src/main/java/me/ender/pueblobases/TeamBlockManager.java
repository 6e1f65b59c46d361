package me.ender.pueblobases;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import me.ender.pueblobases.teams.SafeTeams;
import me.ender.pueblobases.teams.TeamProvider;

import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.DoubleChest;
import org.bukkit.block.TileState;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Manages the team base: the custom team blocks with health, the config and messages,
 * container locks, alerts and offline protection.
 *
 * <p>Team blocks are stored in the PersistentDataContainer of their <b>chunk</b>, keyed by
 * block position. If the block at that position no longer has the recorded material, it no
 * longer counts as a team block.
 */
public class TeamBlockManager {

    /**
     * Several team colors map onto the same dye, for example DARK_BLUE and BLUE both give "BLUE",
     * so this map cannot be inverted. NAMED_BY_DYE is therefore kept as a separate table.
     */
    private static final Map<NamedTextColor, String> DYE_BY_TEAM_COLOR = new HashMap<>();
    /**
     * Maps a dye back to one named color. PINK and BROWN have no exact named color and borrow
     * LIGHT_PURPLE and GOLD.
     */
    private static final Map<String, NamedTextColor> NAMED_BY_DYE;
    /**
     * Order matters: the hash-based auto color indexes into this list, so reordering it changes
     * the color of existing teams.
     */
    public static final List<String> DYES = List.of(
            "WHITE", "ORANGE", "MAGENTA", "LIGHT_BLUE", "YELLOW", "LIME", "PINK", "GRAY",
            "LIGHT_GRAY", "CYAN", "PURPLE", "BLUE", "BROWN", "GREEN", "RED", "BLACK");
    private static final long DEFAULT_UNLOCK_MINUTES = 10L;

    static {
        DYE_BY_TEAM_COLOR.put(NamedTextColor.BLACK, "BLACK");
        DYE_BY_TEAM_COLOR.put(NamedTextColor.DARK_BLUE, "BLUE");
        DYE_BY_TEAM_COLOR.put(NamedTextColor.BLUE, "BLUE");
        DYE_BY_TEAM_COLOR.put(NamedTextColor.DARK_GREEN, "GREEN");
        DYE_BY_TEAM_COLOR.put(NamedTextColor.GREEN, "LIME");
        DYE_BY_TEAM_COLOR.put(NamedTextColor.DARK_AQUA, "CYAN");
        DYE_BY_TEAM_COLOR.put(NamedTextColor.AQUA, "LIGHT_BLUE");
        DYE_BY_TEAM_COLOR.put(NamedTextColor.DARK_RED, "RED");
        DYE_BY_TEAM_COLOR.put(NamedTextColor.RED, "RED");
        DYE_BY_TEAM_COLOR.put(NamedTextColor.DARK_PURPLE, "PURPLE");
        DYE_BY_TEAM_COLOR.put(NamedTextColor.LIGHT_PURPLE, "MAGENTA");
        DYE_BY_TEAM_COLOR.put(NamedTextColor.GOLD, "ORANGE");
        DYE_BY_TEAM_COLOR.put(NamedTextColor.YELLOW, "YELLOW");
        DYE_BY_TEAM_COLOR.put(NamedTextColor.GRAY, "LIGHT_GRAY");
        DYE_BY_TEAM_COLOR.put(NamedTextColor.DARK_GRAY, "GRAY");
        DYE_BY_TEAM_COLOR.put(NamedTextColor.WHITE, "WHITE");
        NAMED_BY_DYE = Map.ofEntries(
                Map.entry("WHITE", NamedTextColor.WHITE), Map.entry("ORANGE", NamedTextColor.GOLD),
                Map.entry("MAGENTA", NamedTextColor.LIGHT_PURPLE), Map.entry("LIGHT_BLUE", NamedTextColor.AQUA),
                Map.entry("YELLOW", NamedTextColor.YELLOW), Map.entry("LIME", NamedTextColor.GREEN),
                Map.entry("PINK", NamedTextColor.LIGHT_PURPLE), Map.entry("GRAY", NamedTextColor.DARK_GRAY),
                Map.entry("LIGHT_GRAY", NamedTextColor.GRAY), Map.entry("CYAN", NamedTextColor.DARK_AQUA),
                Map.entry("PURPLE", NamedTextColor.DARK_PURPLE), Map.entry("BLUE", NamedTextColor.BLUE),
                Map.entry("BROWN", NamedTextColor.GOLD), Map.entry("GREEN", NamedTextColor.DARK_GREEN),
                Map.entry("RED", NamedTextColor.RED), Map.entry("BLACK", NamedTextColor.BLACK));
    }

    private final BasesPlugin plugin;
    private final Lang lang;
    private final NamespacedKey itemTypeKey;
    private final NamespacedKey siegeTntEntityKey;
    private final NamespacedKey containerUnlocksKey;

    private final TeamDoorHandler doors;
    private final LockpickHandler lockpicks;
    private final CoreManager cores;

    private final File configFile;
    private FileConfiguration config;
    private TeamProvider teams;
    private Set<Material> protectedContainers = Set.of();
    private Set<Material> protectedInteractables = Set.of();

    /** When each team's last online member quit (start of the offline grace period). */
    private final Map<String, Long> lastOnline = new ConcurrentHashMap<>();
    /** Last alert time per team + message key, for the alert cooldown. */
    private final Map<String, Long> lastAlert = new ConcurrentHashMap<>();

    /**
     * reload() runs before the handlers are built, so config, lang and teams are already set when
     * the handlers receive this manager.
     */
    public TeamBlockManager(BasesPlugin plugin) {
        this.plugin = plugin;
        this.lang = new Lang(plugin);
        this.configFile = new File(plugin.getDataFolder(), "config.yml");
        this.itemTypeKey = key("team_item");
        this.siegeTntEntityKey = key("siege_tnt_team");
        this.containerUnlocksKey = key("container_unlocks");
        reload();
        this.doors = new TeamDoorHandler(plugin, this);
        this.lockpicks = new LockpickHandler(plugin, this);
        this.cores = new CoreManager(plugin, this);
    }

    /** NamespacedKey in the plugin namespace. */
    public static NamespacedKey key(String value) {
        return new NamespacedKey(BasesPlugin.NAMESPACE, value);
    }

    public void reload() {
        if (!configFile.exists()) plugin.saveResource("config.yml", false);
        // Loading a missing or broken file gives an empty config. Each getter then falls back to
        // the defaults below or to its own default.
        config = YamlConfiguration.loadConfiguration(configFile);
        // Merge with the plugin defaults so keys missing from the saved config still have a value.
        try (InputStream in = plugin.getResource("config.yml");
             Reader defaults = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            // Any failure here is only logged. The manager keeps working on the per-call defaults
            // passed to each getter.
            config.setDefaults(YamlConfiguration.loadConfiguration(defaults));
        } catch (Exception e) {
            plugin.getLogger().warning("Could not load the default values of config.yml: " + e.getMessage());
        }
        lang.load(config.getString("language", "en"));
        // The team provider is wrapped in SafeTeams, which gets the plugin logger.
        this.teams = new SafeTeams(plugin.createTeamProvider(config), plugin.getLogger());
        // Protected containers/interactables: Material names or names of minecraft block tags.
        // Unknown names are logged and skipped.
        this.protectedContainers = resolveBlocks(config.getStringList("items.core.protected-containers"));
        this.protectedInteractables = resolveBlocks(config.getStringList("items.core.protected-interactables"));
    }

    /** Resolves config entries (Material name, or the name of a minecraft block tag) to a set of Materials. */
    private Set<Material> resolveBlocks(List<String> names) {
        Set<Material> result = EnumSet.noneOf(Material.class);
        for (String name : names) {
            // Plain material names win over tag names. A name that is both resolves only to the
            // material.
            Material m = Material.matchMaterial(name);
            if (m != null) {
                result.add(m);
                continue;
            }
            // Tag names are looked up lowercased in the minecraft namespace only. For example
            // "logs" becomes minecraft:logs; a name that is no valid key is skipped like an unknown one.
            Tag<Material> tag;
            try {
                tag = Bukkit.getTag("blocks",
                        NamespacedKey.minecraft(name.toLowerCase(Locale.ROOT)), Material.class);
            } catch (IllegalArgumentException e) {
                tag = null;
            }
            if (tag != null) {
                result.addAll(tag.getValues());
            } else {
                plugin.getLogger().warning("config.yml: no material or tag named '" + name + "'.");
            }
        }
        return result;
    }

    public BasesPlugin plugin() {
        return plugin;
    }

    public CoreManager cores() {
        return cores;
    }

    public FileConfiguration config() {
        return config;
    }

    /** Messages/texts for the configured language. */
    public Lang lang() {
        return lang;
    }

    /** Shortcut for a translated message with key/value replacements. */
    public String msg(String key, String... replacements) {
        return lang.msg(key, replacements);
    }

    public TeamDoorHandler doors() {
        return doors;
    }

    public LockpickHandler lockpicks() {
        return lockpicks;
    }

    /** PDC key for the team-id on siege-TNT entities. */
    public NamespacedKey siegeTntEntityKey() {
        return siegeTntEntityKey;
    }

    // ============================== base items ==============================

    /** Creates an item of the given type for a team, with their colored name and lore. */
    public ItemStack createItem(TeamItem type, String team, int amount) {
        Material material = materialFor(type, team);
        // Clamps the amount to 1..max stack size. A request of 0 gives one item, and 100 gives 64
        // for a 64-stack material.
        ItemStack item = new ItemStack(material, Math.max(1, Math.min(amount, material.getMaxStackSize())));
        ItemMeta meta = item.getItemMeta();
        // Builds a tag like "<dark_aqua>" from the team's named color for the <team_color>
        // placeholder in name and lore.
        String colorTag = "<" + NamedTextColor.NAMES.key(namedColorOf(team)) + ">";

        String name = lang.get(type.configPath() + ".name", type.defaultName);
        meta.customName(plugin.text().parse(name.replace("<team_color>", colorTag)));

        List<String> lore = lang.list(type.configPath() + ".lore");
        if (!lore.isEmpty()) {
            meta.lore(lore.stream()
                    .map(line -> plugin.text().parse(line.replace("<team_color>", colorTag)))
                    .toList());
        }

        // Render via the item model for the dye color, if the plugin provides one.
        NamespacedKey model = plugin.itemModel(type, dyeOf(team).toLowerCase(Locale.ROOT));
        if (model != null) meta.setItemModel(model);
        // Every team item always has an enchantment glint.
        meta.setEnchantmentGlintOverride(true);
        // Tag the item with its type so it can be recognized later.
        meta.getPersistentDataContainer().set(itemTypeKey, PersistentDataType.STRING, type.name());
        item.setItemMeta(meta);
        return item;
    }

    /** Returns the tagged type of the item, or null if it's not a team item (or unavailable). */
    public TeamItem itemType(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        String raw = item.getItemMeta().getPersistentDataContainer().get(itemTypeKey, PersistentDataType.STRING);
        if (raw == null) return null;
        try {
            TeamItem type = TeamItem.valueOf(raw);
            // Items of a type the plugin currently treats as unavailable are reported as non-team
            // items.
            return plugin.isAvailable(type) ? type : null; // unavailable item = not usable
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Consumes one item from the main-hand stack if the given config flag is set (default true).
     * Does nothing in creative.
     */
    public void consumeHeld(Player player, String configPath) {
        // A missing config flag counts as true, so the item is consumed by default.
        if (player.getGameMode() == GameMode.CREATIVE || !config.getBoolean(configPath, true)) return;
        ItemStack hand = player.getInventory().getItemInMainHand();
        // An amount of 0 empties the slot.
        hand.setAmount(hand.getAmount() - 1);
    }

    // ============================== team block data ==============================

    private NamespacedKey keyFor(Block block) {
        // One key per block position in the chunk. The chunk is implied by where the container
        // lives, so x/y/z alone are enough.
        return key("tb." + block.getX() + "." + block.getY() + "." + block.getZ());
    }

    /** Returns the stored data of a given team block, or null if it's not one. Also restores a door that turned to air. */
    public TeamBlockRecord get(Block block) {
        // Returns null for a missing or unparsable entry. The stale PDC entry is left in place.
        String raw = block.getChunk().getPersistentDataContainer()
                .get(keyFor(block), PersistentDataType.STRING);
        if (raw == null) return null;
        TeamBlockRecord record = TeamBlockRecord.parse(raw);
        if (record == null) return null;
        // Block replaced externally (e.g. /fill): it no longer counts as a team block. A closed team
        // door that turned to air is restored, if this thread owns the location.
        if (block.getType() != record.material() && !doors.isOpen(block)) {
            if (record.type() == TeamItem.DOOR && block.getType().isAir()
                    && Tasks.owns(block.getLocation())) {
                // Physics are off so restoring the door does not trigger neighbour updates.
                block.setType(record.material(), false);
            } else {
                return null;
            }
        }
        // Clamp the health to the current max health (the config may have lowered it).
        double max = maxHealth(record.type());
        // The clamped health is only returned, not saved. The stored value stays higher until the
        // next save.
        return record.health() > max ? record.withHealth(max) : record;
    }

    /** True if the block is a team block. */
    public boolean isTeamBlock(Block block) {
        return get(block) != null;
    }

    /** Saves the team block data to the block. */
    public void save(Block block, TeamBlockRecord record) {
        block.getChunk().getPersistentDataContainer()
                .set(keyFor(block), PersistentDataType.STRING, record.serialize());
    }

    public void remove(Block block) {
        block.getChunk().getPersistentDataContainer().remove(keyFor(block));
    }

    /** Shows a break animation on a block for nearby players. sourceId must be stable per block. */
    public void showCrack(Block block, float progress) {
        Location loc = block.getLocation();
        // Gives a deterministic id per position, so repeated calls update the same crack instead
        // of stacking. For example (1,2,3) gives (31+2)*31+3 = 1026. Large coordinates may
        // overflow but stay stable.
        int sourceId = (block.getX() * 31 + block.getY()) * 31 + block.getZ();
        for (Player viewer : block.getWorld().getPlayers()) {
            // Only viewers within 64 blocks are shown the crack. Comparing squared distance (4096)
            // avoids a square root.
            if (viewer.getLocation().distanceSquared(loc) <= 64 * 64) {
                viewer.sendBlockDamage(loc, progress, sourceId);
            }
        }
    }

    // ============================== teams ==============================

    /** The TeamProvider used to read team membership. */
    public TeamProvider teams() {
        return teams;
    }

    public String teamOf(Player player) {
        return teams.teamOf(player);
    }

    public boolean teamExists(String team) {
        return team != null && teams.exists(team);
    }

    /** The display name of a team. */
    public String teamName(String team) {
        // An empty or null team shows "?". A team without a display name shows its id.
        if (team == null || team.isEmpty()) return "?";
        String name = teams.displayName(team);
        return name != null ? name : team;
    }

    /** True if the "allies share access" option in the config is on and the two teams are allied. */
    public boolean sharesAccess(String team, String other) {
        // A team never "shares access" with itself. Same-team access is handled by canBreak.
        if (team == null || other == null || team.equals(other)) return false;
        return config.getBoolean("teams.allies-share-access", false) && teams.allied(team, other);
    }

    /** The team color as a named color (for the item name). */
    private NamedTextColor namedColorOf(String team) {
        if (team != null) {
            TextColor auto = teams.color(team);
            // The team plugin's color is used directly only without a config override. With an
            // override, the dye is mapped back instead.
            if (auto != null && !hasColorOverride(team)) return NamedTextColor.nearestTo(auto);
        }
        // This is only an approximation of the dye. PINK and BROWN lose their distinction here.
        return NAMED_BY_DYE.getOrDefault(dyeOf(team), NamedTextColor.WHITE);
    }

    /** True if a manual color override in the config exists for this team. */
    private boolean hasColorOverride(String team) {
        return config.getString("team-colors." + team) != null
                || config.getString("team-colors." + teamName(team)) != null;
    }

    /**
     * The dye color for the team: config override > (else) the nearest of the 16 Minecraft colors to
     * the color from the team plugin > (if enabled) a color picked from the team id > the default color
     * from the config.
     */
    public String dyeOf(String team) {
        if (team != null) {
            // config override: first on id ("TeamAlpha"), then on visible name — also works without a team plugin
            for (String id : new String[]{team, teamName(team)}) {
                String override = config.getString("team-colors." + id);
                if (override != null && DYES.contains(override.toUpperCase(Locale.ROOT)))
                    return override.toUpperCase(Locale.ROOT);
            }
        }
        // default-color is not checked against DYES. An invalid value is passed on as is and may
        // make the material lookup fail.
        String fallback = config.getString("default-color", "WHITE").toUpperCase(Locale.ROOT);
        // An unknown or missing team skips both the team-plugin color and the hash color.
        if (team == null || !teamExists(team)) return fallback;
        TextColor auto = teams.color(team);
        if (auto != null) {
            return DYE_BY_TEAM_COLOR.getOrDefault(NamedTextColor.nearestTo(auto), "WHITE");
        }
        // no manual override and no team color: pick one from the team id's hash when auto colors are enabled
        if (teams.autoColors()) {
            // floorMod keeps the index in 0..15 even for negative hash codes.
            return DYES.get(Math.floorMod(team.hashCode(), DYES.size()));
        }
        return fallback;
    }

    /**
     * The material of an item: config template > (else) default template > (else) STONE,
     * with the team dye color filled in.
     */
    public Material materialFor(TeamItem type, String team) {
        String template = config.getString(type.configPath() + ".material", type.defaultMaterial);
        Material material = resolveMaterial(template, team);
        // If the configured template does not yield an item material, the type's default template
        // is tried, then STONE.
        if (material == null) material = resolveMaterial(type.defaultMaterial, team);
        return material != null ? material : Material.STONE;
    }

    /** Replaces the %color% placeholder with the team dye color and converts to a Material item. */
    public Material resolveMaterial(String template, String team) {
        // Only %color% is substituted. matchMaterial also accepts lowercase or namespaced names.
        Material material = Material.matchMaterial(template.replace("%color%", dyeOf(team)));
        return material != null && material.isItem() ? material : null;
    }

    // ============================== rights ==============================

    /** Admin bypass: the pueblobases.admin permission AND creative mode, both required. */
    private boolean isAdminBypass(Player player) {
        // Admins in survival are treated like normal players.
        return player.hasPermission("pueblobases.admin") && player.getGameMode() == GameMode.CREATIVE;
    }

    /** True if the player is allowed to break the block (own team or admin bypass). */
    public boolean canBreak(Player player, TeamBlockRecord record) {
        if (isAdminBypass(player)) return true;
        // A block whose team no longer exists may be broken by anyone.
        if (!teamExists(record.team())) return true; // unlocked ownership (team gone) is everyone's
        return record.team().equals(teamOf(player));
    }

    /** True if the player may OPEN a block (containers/crafting): use rights or an active team-unlock. */
    public boolean canAccess(Player player, TeamBlockRecord record) {
        if (canUse(player, record)) return true;
        // A null team (player without a team) never matches an unlock.
        return record.isUnlockedFor(teamOf(player));
    }

    /**
     * True if the player is allowed to use/open the block: own team or an allied team (shared
     * access, if enabled in the config) or an admin bypass. Breaking remains limited to
     * canBreak — allies may open, never break.
     */
    public boolean canUse(Player player, TeamBlockRecord record) {
        return canBreak(player, record) || sharesAccess(record.team(), teamOf(player));
    }

    public boolean isAdmin(Player player) {
        return isAdminBypass(player);
    }

    /** True if the block is a configured chest/container type (protectedContainers). */
    public boolean isProtectedContainer(Block block) {
        return protectedContainers.contains(block.getType());
    }

    /** True if the block is a configured interact-block (protectedInteractables). */
    public boolean isProtectedInteractable(Block block) {
        return protectedInteractables.contains(block.getType());
    }

    // ============================== container locks ==============================

    /**
     * The team that may open the block's container, or null if freely openable.
     * A team chest: the placing team (regardless of configuration — it is a lockable item).
     * An inner chest: the owner of the zone it stands in.
     */
    public String lockTeam(Block block) {
        TeamBlockRecord record = get(block);
        if (record != null) {
            // Other team block types are never locked. Only team chests are.
            return record.type() == TeamItem.CHEST ? record.team() : null;
        }
        // Ordinary containers defer to the zone owner. Null there means freely openable.
        return plugin.zoneLockOwner(block);
    }

    /** True if the player may open the block's container (owner, ally with shared access, lockpicked, or admin). */
    public boolean canOpenLock(Player player, Block block) {
        String owner = lockTeam(block);
        // A lock held by a vanished team no longer applies.
        if (owner == null || isAdminBypass(player) || !teamExists(owner)) return true;
        String team = teamOf(player);
        if (owner.equals(team) || sharesAccess(owner, team)) return true;
        return TeamBlockRecord.isUnlocked(unlocksOf(block), team);
    }

    /** The lockpicked teams with expiry times for a container (own storage or inner chest). */
    public Map<String, Long> unlocksOf(Block block) {
        TeamBlockRecord record = get(block);
        // For team blocks this is the live map inside the record. Changes persist only through
        // save.
        if (record != null) return record.unlocks();
        if (block.getState(false) instanceof TileState tile) {
            return TeamBlockRecord.parseUnlocks(
                    tile.getPersistentDataContainer().get(containerUnlocksKey, PersistentDataType.STRING));
        }
        return new HashMap<>();
    }

    /** Writes the unlock entries to the container (both halves for a double chest). */
    public void setUnlocks(Block block, Map<String, Long> unlocks) {
        TeamBlockRecord record = get(block);
        if (record != null) {
            // Modifies the record's map in place and then saves it. This assumes the parsed map is
            // mutable, which parseUnlocks guarantees.
            record.unlocks().clear();
            record.unlocks().putAll(unlocks);
            save(block, record);
            return;
        }
        String text = TeamBlockRecord.serializeUnlocks(unlocks);
        // Both halves of a double chest get the same data, so opening either side gives the same
        // result.
        for (Block part : containerParts(block)) {
            if (part.getState(false) instanceof TileState tile) {
                // An empty map removes the key instead of storing an empty string.
                if (text.isEmpty()) tile.getPersistentDataContainer().remove(containerUnlocksKey);
                else tile.getPersistentDataContainer().set(containerUnlocksKey, PersistentDataType.STRING, text);
            }
        }
    }

    private List<Block> containerParts(Block block) {
        if (block.getState(false) instanceof Chest chest
                && chest.getInventory().getHolder(false) instanceof DoubleChest holder
                && holder.getLeftSide(false) instanceof Chest left
                && holder.getRightSide(false) instanceof Chest right) {
            // Only returns both halves when both sides resolve to chest states. Otherwise just the
            // clicked block is used.
            return List.of(left.getBlock(), right.getBlock());
        }
        return List.of(block);
    }

    // ============================== alerts ==============================

    /** True if at least one team member is online. */
    public boolean teamOnline(String team) {
        return !teams.onlineMembers(team).isEmpty();
    }

    /** Called when a player quits: if their team is left without members online, start the offline-grace-timer. */
    public void onPlayerQuit(Player quitting) {
        String team = teamOf(quitting);
        if (team == null) return;
        for (Player player : teams.onlineMembers(team)) {
            // The quitting player may still be listed as online during the quit event, so they are
            // skipped here.
            if (!player.equals(quitting)) return; // there is someone left online
        }
        // The timer is only set when the last member leaves. Teams that were never observed going
        // offline have no entry and get the multiplier at once.
        lastOnline.put(team, System.currentTimeMillis());
    }

    /** Damage multiplier for team blocks of this team when nobody is online (1.0 during the grace period). */
    public double offlineMultiplier(String team) {
        if (!config.getBoolean("offline-protection.enabled", true) || teamOnline(team)) return 1.0;
        Long last = lastOnline.get(team);
        long grace = config.getLong("offline-protection.grace-minutes", 10) * 60_000L;
        if (last != null && System.currentTimeMillis() - last < grace) return 1.0; // still in grace
        // Negative multipliers are clamped to 0, which makes blocks immune.
        return Math.max(0.0, config.getDouble("offline-protection.damage-multiplier", 0.5));
    }

    /** Shows a translated alert to all team members that are currently online (with sound). */
    public void alert(String team, String messageKey, Location where) {
        if (team == null || !config.getBoolean("alerts.enabled", true)) return;
        long now = System.currentTimeMillis();
        // The cooldown is per team and per message key, so different alert kinds do not suppress
        // each other.
        String cooldownKey = team + "|" + messageKey;
        Long last = lastAlert.get(cooldownKey);
        if (last != null && now - last < config.getLong("alerts.cooldown-seconds", 30) * 1000L) return;
        // The timestamp is recorded before sending, so a second alert in the same window is
        // dropped even if nobody was online.
        lastAlert.put(cooldownKey, now);

        String coords = config.getBoolean("alerts.show-coordinates", true)
                ? msg("alert-coordinates", "x", String.valueOf(where.getBlockX()),
                "y", String.valueOf(where.getBlockY()), "z", String.valueOf(where.getBlockZ()))
                : "";
        String text = msg(messageKey, "coords", coords);
        for (Player member : teams.onlineMembers(team)) {
            plugin.text().send(member, text);
            // The sound is scheduled on the member's own thread, since entity access must happen
            // there.
            Tasks.on(plugin, member, () -> member.playSound(member.getLocation(),
                    Sound.BLOCK_BELL_USE, 1f, 0.7f));
        }
    }

    // ============================== formatting (for holograms) ==============================

    /** Formats health to 1 decimal, without trailing ".0" (never understated). */
    public static String formatHealth(double health) {
        // Rounds up, so 2.01 shows "2.1" and 2.0 shows "2".
        // The small margin keeps floating error from adding a tenth: 3 - 2.9 leaves 0.10000000000000009.
        double rounded = Math.ceil(health * 10d - 1e-9) / 10d; // round up, so a damaged block never shows as whole
        // The long cast assumes health fits in a long, which holds for config-sized values.
        return rounded == Math.floor(rounded) ? String.valueOf((long) rounded) : String.valueOf(rounded);
    }

    /** A compact, readable duration from seconds: "1h 5m", "12m 4s" or "42s". */
    public static String formatTime(long seconds) {
        long h = seconds / 3600, m = (seconds % 3600) / 60, s = seconds % 60;
        // With hours, seconds are dropped. For example 3725 s becomes "1h 2m".
        if (h > 0) return h + "h " + m + "m";
        if (m > 0) return m + "m " + s + "s";
        return s + "s";
    }

    // ============================== config getters (reusable) ==============================

    /** Max health of an item type from the config (with a default per type, at least 0.1). */
    public double maxHealth(TeamItem type) {
        double defaultHealth;
        switch (type) {
            case BLOCK -> defaultHealth = 3;
            case DOOR -> defaultHealth = 2;
            case GLASS -> defaultHealth = 1.5;
            case CORE -> defaultHealth = 100;
            default -> defaultHealth = 1;
        }
        // The floor of 0.1 keeps a zero or negative configured health from making blocks with no
        // health.
        return Math.max(0.1, config.getDouble(type.configPath() + ".health", defaultHealth));
    }

    /** Owners break their own team blocks instantly. */
    public boolean ownerInstaBreak() {
        return config.getBoolean("owner-insta-break", true);
    }

    /** Whether owner breaks drop the block. */
    public boolean dropOnOwnerBreak() {
        return config.getBoolean("drop-on-owner-break", true);
    }

    /** Team chests are immune to siege TNT. */
    public boolean chestSiegeImmune() {
        return config.getBoolean("items.chest.siege-immune", true);
    }

    /**
     * How long a lockpick unlock lasts for the whole team. Without a configured duration this is
     * the default, or 0 when the plugin uses permanent unlocks.
     */
    public long chestUnlockMillis() {
        long minutes = config.getLong("items.chest.unlock-duration-minutes", 0L);
        // A value of 0 or below means "use the default of 10 minutes" unless the plugin uses
        // permanent unlocks. In that case 0 is returned, which the unlock map reads as permanent.
        if (minutes <= 0L && !plugin.permanentUnlocks()) minutes = DEFAULT_UNLOCK_MINUTES;
        return Math.max(0, minutes) * 60_000L;
    }

    /** Explosion radius of the siege TNT from the config. */
    public double siegeRadius() {
        return config.getDouble("items.siege_tnt.radius", 3);
    }

    /** TNT fuse time in ticks. */
    public int siegeFuseTicks() {
        return config.getInt("items.siege_tnt.fuse-ticks", 80);
    }

    /** Health damage per siege-TNT strike (at least 0). */
    public double siegeDamage() {
        return Math.max(0, config.getDouble("items.siege_tnt.damage", 1));
    }

    /** Whether the siege TNT ALSO breaks normal blocks; default false. */
    public boolean siegeBreaksNormalBlocks() {
        return config.getBoolean("items.siege_tnt.break-normal-blocks", false);
    }

    /** Whether the siege TNT may damage its OWN team's blocks (default false). */
    public boolean siegeDamagesOwnTeam() {
        return config.getBoolean("items.siege_tnt.damage-own-team-blocks", false);
    }

    /** The block name shown for primed siege TNT (default "TNT"). */
    public String siegePrimedBlock() {
        return config.getString("items.siege_tnt.primed-block", "TNT");
    }
}
