package me.ender.pueblobases;

import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.ender.pueblobases.teams.TeamProvider;
import me.ender.pueblobases.teams.VanillaTeams;

import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Generic PuebloBases plugin. Shared gameplay lives here; editions subclass it and override the hooks below
 * to choose which items exist, the team provider, item models and other edition-specific behaviour.
 */
public abstract class BasesPlugin extends JavaPlugin {
    public static final String NAMESPACE = "pueblobases";

    private TeamBlockManager manager;
    private Text text;
    private final Map<TeamItem, ItemAction> itemActions = new EnumMap<>(TeamItem.class);

    /**
     * Final so editions cannot reorder setup; they hook in through the protected methods instead.
     * Each early return disables the plugin before any listener or command exists, so onDisable
     * sees a null manager.
     */
    public final void onEnable() {
        if (!canEnable()) {
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        // Runs before the manager is built, because TeamBlockManager loads from the data folder in
        // its constructor.
        prepareDataFolder();
        // Text is created before the manager, which may already parse messages while it loads.
        this.text = new Text(this);
        this.manager = new TeamBlockManager(this);
        // Folia has no Bukkit scoreboard teams, and the vanilla provider relies on them.
        if (Tasks.isFolia() && manager.teams().name().equals("vanilla")) {
            getLogger().severe("This server runs Folia, which has no scoreboard teams (/team). PuebloBases needs a team plugin on "
                    + "Folia (Towny, Lands, Factions or BetterTeams) and teams.provider set to it or to auto. Disabling.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        getServer().getPluginManager().registerEvents(new TeamBlockListener(this), this);
        getServer().getPluginManager().registerEvents(new CoreListener(this), this);
        // Editions may register item actions here; the listeners above already hold the manager,
        // so it must not be replaced afterwards.
        enableEdition();  // edition-specific setup; runs after the manager exists

        getLifecycleManager().registerEventHandler(LifecycleEvents.COMMANDS, event ->
                event.registrar().register("bases", "Gives team base items and reloads the config.",
                        List.of("pueblobases"), new BasesCommand(this)));

        getLogger().info("PuebloBases " + editionName() + " enabled (" + availableItems().size() + " items).");
    }

    @Override
    public void onDisable() {
        Tasks.cancelAll(this);   // drops every scheduled task of this plugin
        // Null when enabling stopped early, so there are no doors to close and no Cores to save.
        if (manager != null) {
            // Doors are closed before Cores are saved, and after every task is cancelled, so no
            // scheduled reopen runs during shutdown.
            manager.doors().closeAll();
            manager.cores().save();
        }
    }

    // ----- hooks for subclasses ------------------------------------------------------------------------------------

    /** Display name of this edition, shown in the enable log. */
    public abstract String editionName();

    /**
     * Returning false disables the plugin before any data, listener or command is set up.
     */
    protected boolean canEnable() {
        return true;
    }

    /** Prepare the data folder before the manager loads. */
    protected void prepareDataFolder() {
    }

    /** Edition-specific setup, called once the manager and core listeners are registered. */
    protected void enableEdition() {
    }

    /** Multiplier for siege events; 1.0 by default. */
    public double siegeEventMultiplier() {
        return 1.0;
    }

    /** Owner of a zone lock covering the block, or null when there is none. */
    public String zoneLockOwner(Block block) {
        return null;
    }

    /** Whether adding fuel to Cores is currently blocked. */
    public boolean coreRechargeBlocked() {
        return false;
    }

    /** Which items this edition provides. */
    public abstract Set<TeamItem> availableItems();

    public boolean isAvailable(TeamItem type) {
        // Null is never available, so callers may pass the result of an item lookup directly.
        return type != null && availableItems().contains(type);
    }

    // ----- extension registries ----------------------------------------------------------------------------------

    /** Bind a behavior to an item type. */
    public void registerItemAction(TeamItem type, ItemAction action) {
        // EnumMap rejects a null key, and a later registration for the same type replaces the
        // earlier one.
        itemActions.put(type, action);
    }

    public ItemAction itemAction(TeamItem type) {
        // Returns null both for a null type and for a type with no registered action.
        return type == null ? null : itemActions.get(type);
    }

    /** Custom item model for a team item of the given dye, or null for none. */
    public NamespacedKey itemModel(TeamItem type, String dye) {
        return null;
    }

    /** Whether unlocks are permanent. */
    public boolean permanentUnlocks() {
        return false;
    }

    /** The team provider to use; vanilla scoreboard teams by default. */
    public TeamProvider createTeamProvider(FileConfiguration config) {
        return new VanillaTeams();
    }

    public TeamBlockManager manager() {
        return manager;
    }

    public Text text() {
        return text;
    }
}
