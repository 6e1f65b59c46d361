/*
 * Cancels block, interaction and inventory events by players acting where an active Core zone
 * belongs to another team, using enemyCore as the shared test. Block damage and break checks skip
 * team blocks and run only when the CoreManager protects normal blocks, while placing and bucket
 * emptying depend on blocksEnemyBuilding. Interactions test locks before protected interactables.
 * The inventory handlers let only fuel into a Core's inventory, and nothing while recharging is
 * blocked. The plugin and its manager are read once at construction, so the plugin must create the
 * manager before registering this listener.
 */
package me.ender.pueblobases;

import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.block.DoubleChest;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** Protection around active team Cores: enemy zones protect blocks, enforce locks and guard the Core inventory. */
public class CoreListener implements Listener {

    private final BasesPlugin plugin;
    private final TeamBlockManager manager;

    public CoreListener(BasesPlugin plugin) {
        this.plugin = plugin;
        // The manager is captured here, so this listener has to be built after the plugin has
        // created its TeamBlockManager or this field stays null.
        this.manager = plugin.manager();
    }

    /** The active Core at the location whose zone is held by another team, or null (admins exempt). */
    private CoreManager.TeamCore enemyCore(Player player, Block block) {
        // Admins get null, which every handler treats as no enemy Core, so they pass all zone
        // rules.
        if (manager.isAdmin(player)) return null;
        return manager.cores().enemyActiveCoreAt(block.getLocation(), manager.teamOf(player));
    }

    // ----- protect normal blocks from destruction/interaction ------------------------------------------------------

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onBlockDamage(BlockDamageEvent event) {
        // Team blocks are left to other handling; only ordinary blocks are checked, and only while
        // normal-block protection is on.
        if (manager.isTeamBlock(event.getBlock()) || !manager.cores().protectsNormalBlocks()) return;
        CoreManager.TeamCore core = enemyCore(event.getPlayer(), event.getBlock());
        if (core == null) return;
        event.setCancelled(true);
        event.getPlayer().sendActionBar(plugin.text().parse(
                manager.msg("zone-protected", "team", manager.teamName(core.team))));
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        if (manager.isTeamBlock(event.getBlock()) || !manager.cores().protectsNormalBlocks()) return;
        // Breaking is cancelled without any message.
        if (enemyCore(event.getPlayer(), event.getBlock()) != null) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        if (!manager.cores().blocksEnemyBuilding()) return;
        // Siege TNT may be placed inside enemy zones.
        if (manager.itemType(event.getItemInHand()) == TeamItem.SIEGE_TNT) return;
        // The placed block's location is tested, so a block placed into an enemy zone from outside
        // it is still caught.
        CoreManager.TeamCore core = enemyCore(event.getPlayer(), event.getBlockPlaced());
        if (core == null) return;
        event.setCancelled(true);
        event.getPlayer().sendActionBar(plugin.text().parse(
                manager.msg("zone-no-build", "team", manager.teamName(core.team))));
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onBucket(PlayerBucketEmptyEvent event) {
        if (!manager.cores().blocksEnemyBuilding()) return;
        if (enemyCore(event.getPlayer(), event.getBlock()) != null) event.setCancelled(true);
    }

    // ----- locks and protected interactables -----------------------------------------------------------------------

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        if (block == null || manager.isTeamBlock(block)) return;
        // Left clicks and air clicks pass; PHYSICAL covers triggers such as stepping on pressure
        // plates.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK && event.getAction() != Action.PHYSICAL) return;
        Player player = event.getPlayer();

        CoreManager.TeamCore core = enemyCore(player, block);
        if (core == null) return;
        // Teams that share access with the Core's team skip both the lock and the interactable
        // checks.
        if (manager.sharesAccess(core.team, manager.teamOf(player))) return;

        if (manager.lockTeam(block) != null) {
            if (manager.canOpenLock(player, block)) return;
            event.setCancelled(true);
            // The cancel covers every hand and physical trigger, but the lockpick or message only
            // follows the main-hand event, so neither happens twice for one click.
            if (event.getHand() != EquipmentSlot.HAND) return;
            if (manager.itemType(player.getInventory().getItemInMainHand()) == TeamItem.LOCKPICK) {
                manager.lockpicks().start(player, block);
            } else {
                player.sendActionBar(plugin.text().parse(manager.msg("chest-locked")));
            }
            return;
        }

        // Unlocked protected interactables in an enemy zone stay off-limits too.
        if (manager.isProtectedInteractable(block)) {
            event.setCancelled(true);
            if (event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getHand() == EquipmentSlot.HAND) {
                player.sendActionBar(plugin.text().parse(
                        manager.msg("zone-no-use", "team", manager.teamName(core.team))));
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onContainerOpen(InventoryOpenEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        // Paper's getHolder(false) reads the live block state rather than a snapshot.
        InventoryHolder holder = event.getInventory().getHolder(false);
        Block block = null;
        if (holder instanceof Container container) block = container.getBlock();
        else if (holder instanceof DoubleChest doubleChest && doubleChest.getLeftSide(false)
                instanceof Container containerSide) block = containerSide.getBlock();
        // Unlike onInteract, this check is not limited to enemy zones; any container whose lock
        // canOpenLock refuses stays shut.
        if (block != null && !manager.canOpenLock(player, block)) event.setCancelled(true);
    }

    // ----- Core inventory: only fuel goes in, and nothing while recharging is blocked -------------------------------

    @EventHandler(ignoreCancelled = true)
    public void onClick(InventoryClickEvent event) {
        // Only views whose top inventory is held by a TeamCore, which are Core inventories, are
        // filtered.
        if (!(event.getView().getTopInventory().getHolder(false) instanceof CoreManager.TeamCore)) return;
        Inventory top = event.getView().getTopInventory();
        boolean topClick = event.getClickedInventory() == top;
        // incoming is the item the click would put into the Core, or null when nothing enters it.
        // Example: shift-clicking coal in the player's own inventory gives MOVE_TO_OTHER_INVENTORY
        // with topClick false, so the coal is incoming.
        ItemStack incoming = switch (event.getAction()) {
            case PLACE_ALL, PLACE_SOME, PLACE_ONE, SWAP_WITH_CURSOR -> topClick ? event.getCursor() : null;
            // the hotbar (or off-hand) item is swapped into the clicked slot
            case HOTBAR_SWAP -> {
                if (!topClick) yield null;
                // A negative hotbar button is treated as the off-hand swap, so the off-hand item
                // is the one that enters.
                yield event.getHotbarButton() >= 0
                        ? event.getWhoClicked().getInventory().getItem(event.getHotbarButton())
                        : event.getWhoClicked().getInventory().getItemInOffHand();
            }
            // shift-clicking an item from the player's inventory into the Core
            case MOVE_TO_OTHER_INVENTORY -> topClick ? null : event.getCurrentItem();
            // Other actions, such as taking items out, add nothing and are let through.
            default -> null;
        };
        // The recharge block is checked first, so while it is active even real fuel is refused
        // with its own message.
        if (incoming != null && !incoming.getType().isAir() && plugin.coreRechargeBlocked()) {
            event.setCancelled(true);
            event.getWhoClicked().sendActionBar(plugin.text().parse(manager.msg("core-recharge-blocked")));
            return;
        }
        // A fuel value of zero or less marks the item as not fuel.
        if (incoming != null && !incoming.getType().isAir() && manager.cores().fuelValue(incoming) <= 0) {
            event.setCancelled(true);
            event.getWhoClicked().sendActionBar(plugin.text().parse(manager.msg("core-not-fuel")));
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onDrag(InventoryDragEvent event) {
        if (!(event.getView().getTopInventory().getHolder(false) instanceof CoreManager.TeamCore)) return;
        int topSize = event.getView().getTopInventory().getSize();
        // Raw slots below the top size belong to the Core. With a 9-slot Core, a drag over raw
        // slots 3 and 20 touches slot 3, so the whole drag is cancelled without a message.
        boolean intoCore = event.getRawSlots().stream().anyMatch(slot -> slot < topSize);
        if (intoCore && (plugin.coreRechargeBlocked()
                || manager.cores().fuelValue(event.getOldCursor()) <= 0)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        // Cores are saved each time a Core inventory closes, in addition to the save in onDisable.
        if (event.getInventory().getHolder(false) instanceof CoreManager.TeamCore) manager.cores().save();
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        manager.onPlayerQuit(event.getPlayer());
    }
}
