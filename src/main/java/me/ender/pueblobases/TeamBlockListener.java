/*
 * Guards placed "team blocks" through Bukkit events. Placing a team item saves a TeamBlockRecord
 * (type, team, full health, team material) in TeamBlockManager and swaps the block's look later.
 * Right-clicks open doors, cores and chests, start lockpicks, or run item actions. Breaking is
 * limited to permitted players and controls what drops. Normal explosions, pistons, hoppers, fire
 * and entity changes are kept off shielded blocks. Siege TNT is never placed. It spawns as primed
 * TNT tagged with the igniter's team, and its explosion goes to handleSiegeExplosion, which scans
 * a sphere and wears down enemy blocks and cores. All state lives in the manager; several steps
 * are deferred through Tasks.at until after the server finishes the placement.
 */
package me.ender.pueblobases;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Chest;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

/**
 * Handles the lifecycle of team blocks: placing, breaking, stopping tools and explosions,
 * and blocking ways to move them (pistons, hoppers, merging chests).
 */
public class TeamBlockListener implements Listener
{
    /**
     * The four side faces checked for chest neighbours; chests only pair sideways, so up and down
     * are not needed.
     */
    private static final BlockFace[] HORIZONTAL =
            {BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST};

    private final BasesPlugin plugin;
    private final TeamBlockManager manager;

    public TeamBlockListener(BasesPlugin plugin)
    {
        this.plugin = plugin;
        // The manager is read once here and used by every handler.
        this.manager = plugin.manager();
    }

    // ---------- Placing ----------

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event)
    {
        Block placed = event.getBlockPlaced();
        Player player = event.getPlayer();

        // A position where a team door stands open is kept free so the door can close again;
        // onFlow keeps liquids out of the same gap.
        if (manager.doors().isOpen(placed))
        {
            event.setCancelled(true);
            return;
        }

        TeamItem type = manager.itemType(event.getItemInHand());
        // A normal item: nothing to record, but a normal chest must still not pair with an
        // adjacent team chest.
        if (type == null)
        {
            preventChestMerge(placed);
            return;
        }

        // Siege TNT is never placed as a block; the placement is cancelled and a primed TNT is
        // spawned in its place.
        if (type == TeamItem.SIEGE_TNT)
        {
            event.setCancelled(true);
            igniteSiegeTnt(player, placed, event.getHand());
            return;
        }

        // Team items that are not protected blocks, such as tools, cannot be placed at all.
        if (!type.protectedBlock)
        {
            event.setCancelled(true);
            return;
        }

        placeTeamBlock(event, type, player, placed);
    }

    private void placeTeamBlock(BlockPlaceEvent event, TeamItem type, Player player, Block placed)
    {
        String team = manager.teamOf(player);
        if (team == null)
        {
            event.setCancelled(true);
            plugin.text().send(player, manager.msg("need-team-place"));
            return;
        }

        if (type == TeamItem.CORE)
        {
            // A null error means the core may go here; any text returned is shown to the player as
            // the reason.
            String error = manager.cores().placementError(team, placed);
            if (error != null)
            {
                event.setCancelled(true);
                plugin.text().send(player, error);
                return;
            }
            // The check on the next tick keeps two cores placed in the same tick from both being
            // built for one team.
            // The core structure is built on the next tick, unless the team already has one by then.
            Tasks.at(plugin, placed.getLocation(), () ->
            {
                if (manager.cores().get(team) == null)
                {
                    manager.cores().build(team, placed);
                }
            });
            plugin.text().send(player, manager.msg("core-placed"));
            return;
        }

        Material material = manager.materialFor(type, team);
        // The record is saved before the swap task runs, so the block already counts as a team
        // block, with full health and an empty extra map, in the same tick.
        manager.save(placed, new TeamBlockRecord(type, team, manager.maxHealth(type), material, new HashMap<>()));

        // Swap the placed block to the team's material later, unless it was changed in between.
        if (placed.getType() != material)
        {
            // The type at placement time is captured; if the block is broken or replaced before
            // the task runs, the task leaves it alone.
            final Material original = placed.getType();
            Tasks.at(plugin, placed.getLocation(), () ->
            {
                if (placed.getType() == original)
                {
                    placed.setType(material);
                }
            });
        }

        if (type == TeamItem.CHEST)
        {
            // Runs after the record is saved, so preventChestMerge sees this chest as a team
            // block.
            preventChestMerge(placed);
        }
    }

    /**
     * Keeps a chest from merging with an adjacent team chest, or a team chest with a neighbour.
     */
    private void preventChestMerge(Block placed)
    {
        // Only blocks with chest data can pair; anything else returns at once.
        if (!(placed.getBlockData() instanceof Chest))
        {
            return;
        }

        // True if the placed chest is itself a team block or any side neighbour is one; the
        // neighbour need not be a chest, since setSingle skips non-chests.
        boolean nearTeamChest = manager.isTeamBlock(placed);
        for (BlockFace face : HORIZONTAL)
        {
            if (manager.isTeamBlock(placed.getRelative(face)))
            {
                nearTeamChest = true;
            }
        }
        if (!nearTeamChest)
        {
            return;
        }

        // A chest joins its partner when placed; reset it and its neighbours to single afterwards.
        Tasks.at(plugin, placed.getLocation(), () ->
        {
            // Resets the placed chest and all four neighbours; chests that were already single are
            // untouched.
            setSingle(placed);
            for (BlockFace face : HORIZONTAL)
            {
                setSingle(placed.getRelative(face));
            }
        });
    }

    private void setSingle(Block block)
    {
        // Only chests that paired are rewritten; the new data is written without physics so the
        // update does not make neighbours pair again.
        if (block.getBlockData() instanceof Chest chest && chest.getType() != Chest.Type.SINGLE)
        {
            chest.setType(Chest.Type.SINGLE);
            block.setBlockData(chest, false);
        }
    }

    /**
     * Uses up one siege TNT and spawns a primed TNT at the block's position, tagged with the
     * igniter's team. The block itself is not placed.
     */
    private void igniteSiegeTnt(Player player, Block block, EquipmentSlot hand)
    {
        // Creative players keep the item; others lose one from the hand used to place it.
        if (player.getGameMode() != GameMode.CREATIVE)
        {
            ItemStack inHand = player.getInventory().getItem(hand);
            inHand.setAmount(inHand.getAmount() - 1);
        }
        // A teamless igniter is tagged with an empty string. In handleSiegeExplosion that skips
        // the own-team exemption, so blocks of every team can be hit.
        String team = manager.teamOf(player);
        // A null or non-block material leaves the default TNT look.
        Material look = manager.resolveMaterial(manager.siegePrimedBlock(), team);
        // Adding 0.5 on x and z centres the TNT on the block column.
        final Location loc = block.getLocation().add(0.5, 0, 0.5);
        // The consumer sets fuse, source, look and tag before the entity enters the world, so no
        // tick sees untagged TNT.
        block.getWorld().spawn(loc, TNTPrimed.class, tnt ->
        {
            tnt.setFuseTicks(manager.siegeFuseTicks());
            tnt.setSource(player);
            if (look != null && look.isBlock())
            {
                tnt.setBlockData(look.createBlockData());
            }
            tnt.getPersistentDataContainer().set(manager.siegeTntEntityKey(),
                    PersistentDataType.STRING, team != null ? team : "");
        });
        block.getWorld().playSound(loc, Sound.ENTITY_TNT_PRIMED, 1f, 0.6f);
    }

    @EventHandler(ignoreCancelled = true)
    public void onDispense(BlockDispenseEvent event)
    {
        // Dispensers cannot shoot out or place any team item, siege TNT included.
        if (manager.itemType(event.getItem()) != null)
        {
            event.setCancelled(true);
        }
    }

    // ---------- Using tools on blocks ----------

    @EventHandler(priority = EventPriority.HIGH)
    public void onInteract(PlayerInteractEvent event)
    {
        // Only right-clicks on a block matter; air clicks and left clicks pass through.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getClickedBlock() == null)
        {
            return;
        }
        Block block = event.getClickedBlock();
        TeamBlockRecord record = manager.get(block);
        Player player = event.getPlayer();
        // The event fires once per hand; actions run only for the main hand, while both hand
        // events are cancelled as needed.
        boolean mainHand = event.getHand() == EquipmentSlot.HAND;

        // The action depends on the main-hand item, whichever hand fired; the record passed on may
        // be null for normal blocks.
        ItemAction action = plugin.itemAction(manager.itemType(player.getInventory().getItemInMainHand()));
        if (action != null)
        {
            event.setCancelled(true);
            if (mainHand)
            {
                action.use(player, block, record);
            }
            return;
        }

        if (record == null)
        {
            return;
        }

        // Walls and glass never cancel the click, so normal interaction with them goes on.
        if (record.type() == TeamItem.BLOCK || record.type() == TeamItem.GLASS)
        {
            // The owner's normal right click facing their own block: shows how much health it has.
            if (!mainHand || !record.team().equals(manager.teamOf(player)))
            {
                return;
            }
            showOwnHealth(player, record);
            return;
        }

        if (record.type() == TeamItem.DOOR)
        {
            // Sneaking with a block in hand places against the door instead of opening it.
            if (player.isSneaking() && player.getInventory().getItemInMainHand().getType().isBlock()
                    && !player.getInventory().getItemInMainHand().getType().isAir())
            {
                return;
            }
            event.setCancelled(true);
            if (!mainHand)
            {
                return;
            }
            // Permitted players open the door for its team and also see its health.
            if (manager.canUse(player, record))
            {
                manager.doors().open(block, record.team());
                showOwnHealth(player, record);
            }
            else
            {
                player.sendActionBar(plugin.text().parse(manager.msg("door-not-yours")));
            }
            return;
        }

        if (record.type() == TeamItem.CORE)
        {
            event.setCancelled(true);
            if (!mainHand)
            {
                return;
            }
            CoreManager.TeamCore core = manager.cores().at(block);
            // Opening the core menu needs break rights; a click on a core block with no core
            // behind it gets the same refusal.
            if (core != null && manager.canBreak(player, record))
            {
                manager.cores().open(player, core);
            }
            else
            {
                player.sendActionBar(plugin.text().parse(manager.msg("core-not-yours")));
            }
            return;
        }

        if (record.type() == TeamItem.CHEST)
        {
            // With access the event stays uncancelled and the chest opens as normal.
            if (manager.canAccess(player, record))
            {
                return;
            }
            event.setCancelled(true);
            if (!mainHand)
            {
                return;
            }
            // Without access, only a lockpick in the main hand does anything: it starts picking
            // this chest.
            if (manager.itemType(player.getInventory().getItemInMainHand()) == TeamItem.LOCKPICK)
            {
                manager.lockpicks().start(player, block);
            }
            else
            {
                player.sendActionBar(plugin.text().parse(manager.msg("chest-locked")));
            }
        }
    }

    /** Action bar message with the health of a team block for its owner. */
    private void showOwnHealth(Player player, TeamBlockRecord record)
    {
        // Message arguments are passed as key/value pairs that fill the named parts of the message
        // text.
        String text = manager.msg("own-block-info",
                "health", TeamBlockManager.formatHealth(record.health()),
                "max", TeamBlockManager.formatHealth(manager.maxHealth(record.type())));
        // While the team's core is active, a suffix shows the core's health multiplier.
        if (manager.cores().isActive(record.team()))
        {
            text += manager.msg("core-boost-suffix",
                    "mult", TeamBlockManager.formatHealth(manager.cores().specialHealthMultiplier()));
        }
        player.sendActionBar(plugin.text().parse(text));
    }

    /** Tools that have an item action do not interact with entities. */
    @EventHandler(ignoreCancelled = true)
    public void onInteractEntity(PlayerInteractEntityEvent event)
    {
        // Unlike onInteract, this looks at the item in the hand that fired the event.
        TeamItem tool = manager.itemType(event.getPlayer().getInventory().getItem(event.getHand()));
        if (plugin.itemAction(tool) != null)
        {
            event.setCancelled(true);
        }
    }

    // ---------- Blocking crafts, hoppers and damage ----------

    @EventHandler(ignoreCancelled = true)
    public void onCraft(PrepareItemCraftEvent event)
    {
        for (ItemStack ingredient : event.getInventory().getMatrix())
        {
            // One team item anywhere in the grid clears the result, so team items cannot be used
            // as ingredients.
            if (manager.itemType(ingredient) != null)
            {
                event.getInventory().setResult(null);
                return;
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onHopper(InventoryMoveItemEvent event)
    {
        // The source inventory may have no location; only items leaving a team block's inventory
        // are stopped here.
        Location source = event.getSource().getLocation();
        if (source != null && manager.isTeamBlock(source.getBlock()))
        {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onDamaged(EntityDamageEvent event)
    {
        // Taking any damage stops a player's lockpicking unless the config turns this off; the
        // default is on.
        if (event.getEntity() instanceof Player player
                && manager.config().getBoolean("items.lockpick.cancel-on-damage", true))
        {
            manager.lockpicks().interrupt(player);
        }
    }

    // ---------- Breaking team blocks ----------

    /** Players who may not break a team block see its info instead; owners may insta-break it. */
    @EventHandler(ignoreCancelled = true)
    public void onBlockDamage(BlockDamageEvent event)
    {
        // Fires when a player starts hitting a block; normal blocks are ignored.
        TeamBlockRecord record = manager.get(event.getBlock());
        if (record == null)
        {
            return;
        }
        Player player = event.getPlayer();
        if (manager.canBreak(player, record))
        {
            // Permitted players are let through, and break instantly when the config allows it.
            if (manager.ownerInstaBreak())
            {
                event.setInstaBreak(true);
            }
            return;
        }
        // Everyone else is stopped from mining and gets an info line on the action bar.
        event.setCancelled(true);
        String health = TeamBlockManager.formatHealth(record.health());
        String max = TeamBlockManager.formatHealth(manager.maxHealth(record.type()));
        String text;
        // A chest that sieges cannot harm is shown without health, since health does not matter
        // for it.
        if (record.type() == TeamItem.CHEST && manager.chestSiegeImmune())
        {
            text = manager.msg("enemy-chest-info",
                    "team", manager.teamName(record.team()));
        }
        else if (record.type() == TeamItem.CORE)
        {
            CoreManager.TeamCore core = manager.cores().at(event.getBlock());
            // Core health comes from the core object; if no core is found at this block, the block
            // record's health is used.
            String coreHealth = core != null
                    ? TeamBlockManager.formatHealth(core.health()) : health;
            // An inactive core uses its own message key, but the same arguments.
            text = manager.msg(core != null && !core.isActive() ? "enemy-core-info-off" : "enemy-core-info",
                    "team", manager.teamName(record.team()),
                    "health", coreHealth,
                    "max", max);
        }
        else
        {
            text = manager.msg("enemy-block-info",
                    "team", manager.teamName(record.team()),
                    "health", health,
                    "max", max);
            if (manager.cores().isActive(record.team()))
            {
                text += manager.msg("core-boost-suffix",
                        "mult", TeamBlockManager.formatHealth(manager.cores().specialHealthMultiplier()));
            }
        }
        player.sendActionBar(plugin.text().parse(text));
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event)
    {
        Block block = event.getBlock();
        TeamBlockRecord record = manager.get(block);
        if (record == null)
        {
            return;
        }
        Player player = event.getPlayer();
        // Players without break rights cannot break it, even if onBlockDamage was skipped.
        if (!manager.canBreak(player, record))
        {
            event.setCancelled(true);
            return;
        }
        Location dropAt = block.getLocation().add(0.5, 0.5, 0.5);
        if (record.type() == TeamItem.CORE)
        {
            CoreManager.TeamCore core = manager.cores().at(block);
            // Only admins may break a core that still holds items; for anyone else it must be
            // emptied first.
            if (core != null && !core.isEmpty() && !manager.isAdmin(player))
            {
                event.setCancelled(true);
                plugin.text().send(player, manager.msg("core-not-empty"));
                return;
            }
            if (core != null)
            {
                // The core's stored items drop at the block, then its structure is taken down.
                for (ItemStack item : manager.cores().remove(core))
                {
                    block.getWorld().dropItemNaturally(dropAt, item);
                }
                manager.cores().clearStructure(core);
            }
        }
        // The record is removed first; vanilla drops are switched off so the team material does
        // not drop as a plain block.
        manager.remove(block);
        event.setDropItems(false);
        // The live, non-snapshot state is used so clearing the inventory affects the real block;
        // the contents are dropped by hand once and then cleared, so the break cannot drop them
        // again.
        if (record.type() == TeamItem.CHEST && block.getState(false) instanceof Container container)
        {
            dropContents(container, dropAt);
            container.getInventory().clear();
        }
        // With owner drops off in the config, the team item is not returned; chest and core
        // contents have already dropped.
        if (!manager.dropOnOwnerBreak())
        {
            return;
        }
        // Creative breaks and team item types that are not available drop nothing.
        if (player.getGameMode() != GameMode.CREATIVE && plugin.isAvailable(record.type()))
        {
            block.getWorld().dropItemNaturally(dropAt, manager.createItem(record.type(), record.team(), 1));
        }
    }

    /** Drops every non-empty stack of a container at the given location. */
    private void dropContents(Container container, Location at)
    {
        for (ItemStack content : container.getInventory().getContents())
        {
            if (content != null && !content.getType().isAir())
            {
                at.getWorld().dropItemNaturally(at, content);
            }
        }
    }

    // ---------- Explosions ----------

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event)
    {
        if (event.getEntity() instanceof TNTPrimed tnt)
        {
            String igniterTeam = tnt.getPersistentDataContainer()
                    .get(manager.siegeTntEntityKey(), PersistentDataType.STRING);
            // Any tagged TNT counts as siege TNT, even one tagged with an empty team, because only
            // a missing tag gives null.
            if (igniterTeam != null)
            {
                handleSiegeExplosion(event, igniterTeam);
                return;
            }
        }
        // A normal explosion keeps breaking normal blocks; shielded ones are taken off its list.
        event.blockList().removeIf(this::shielded);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event)
    {
        event.blockList().removeIf(this::shielded);
    }

    /** Whether the block is protected from explosions, burning and entity changes. */
    private boolean shielded(Block block)
    {
        // Team blocks are always shielded. Normal blocks are shielded only inside an active core's
        // zone, when cores protect normal blocks.
        if (manager.isTeamBlock(block))
        {
            return true;
        }
        return manager.cores().protectsNormalBlocks()
                && manager.cores().activeCoreAt(block.getLocation()) != null;
    }

    // ---------- Siege TNT ----------

    /**
     * The detonation of a siege TNT: damages team blocks and cores of other teams within the
     * siege radius, may break normal blocks in protected core zones, and alerts the attacked teams.
     */
    private void handleSiegeExplosion(EntityExplodeEvent event, String igniterTeam)
    {
        // The config decides whether the blast itself also breaks normal blocks; shielded ones are
        // removed in either case.
        if (manager.siegeBreaksNormalBlocks())
        {
            // Normal blocks break as usual, except shielded ones.
            event.blockList().removeIf(this::shielded);
        }
        else
        {
            // The explosion itself breaks nothing.
            event.blockList().clear();
        }

        Location center = event.getLocation();
        World world = center.getWorld();
        double radius = manager.siegeRadius();
        // Worked example: radius 2.5 gives r = 3, so a 7×7×7 cube is scanned and cut to a sphere
        // by radiusSq = 6.25. Offset (2,1,1) has 4+1+1 = 6 and is kept; (2,2,0) has 8 and is
        // skipped.
        int r = (int) Math.ceil(radius);
        double radiusSq = radius * radius;

        // Teams whose blocks were hit, and the cores hit, each with the first location found.
        Map<String, Location> attacked = new HashMap<>();
        // Insertion order is kept, so cores are damaged in the order they were first found; each
        // core is stored once however many of its blocks are in range.
        Map<CoreManager.TeamCore, Location> hitCores = new LinkedHashMap<>();
        for (int x = -r; x <= r; x++)
        {
            for (int y = -r; y <= r; y++)
            {
                for (int z = -r; z <= r; z++)
                {
                    if ((x * x + y * y + z * z) > radiusSq)
                    {
                        continue;
                    }
                    // Offsets are added to the centre's block coordinates, so the sphere is
                    // centred on the block holding the blast, not its exact point.
                    Block block = world.getBlockAt(center.getBlockX() + x, center.getBlockY() + y, center.getBlockZ() + z);
                    if (block.getType().isAir())
                    {
                        continue;
                    }
                    TeamBlockRecord record = manager.get(block);
                    // A block without a record belongs to a team only when it lies in that team's
                    // protecting core zone.
                    String owner = record != null ? record.team() : zoneOwner(block);
                    // Blocks with no owner are skipped. Unless own-team damage is on, so are
                    // blocks of the igniter's team and of teams sharing access with it; an empty
                    // igniter team disables this exemption.
                    if (owner == null || (!manager.siegeDamagesOwnTeam() && !igniterTeam.isEmpty()
                            && (owner.equals(igniterTeam) || manager.sharesAccess(owner, igniterTeam))))
                    {
                        continue;
                    }
                    boolean hit;
                    // Core blocks are not damaged here one by one; the core is noted and damaged
                    // once below.
                    if (record != null && record.type() == TeamItem.CORE)
                    {
                        CoreManager.TeamCore core = manager.cores().at(block);
                        hit = core != null;
                        if (hit)
                        {
                            hitCores.putIfAbsent(core, block.getLocation());
                        }
                    }
                    else
                    {
                        // Team blocks lose health; zone blocks may break. Either returns false
                        // when nothing happened, which also keeps that team from being alerted.
                        hit = record != null ? damageTeamBlock(block, record) : breakZoneBlock(block, owner);
                    }
                    if (hit)
                    {
                        // Each attacked team is alerted once, at the first hit block found.
                        attacked.putIfAbsent(owner, block.getLocation());
                    }
                }
            }
        }
        if (!attacked.isEmpty())
        {
            // One sound for the whole blast if any team was hit.
            world.playSound(center, Sound.BLOCK_ANVIL_LAND, 1f, 0.6f);
        }
        attacked.forEach((team, where) -> manager.alert(team, "alert-siege", where));

        hitCores.forEach((core, where) ->
        {
            // Each core takes one damage call per explosion; the particles use the block data of
            // the first core block hit.
            boolean destroyed = manager.cores().damage(core);
            Location coreCenter = core.center();
            if (coreCenter != null)
            {
                world.spawnParticle(Particle.BLOCK, coreCenter, 60, 1.2, 1.2, 1.2, where.getBlock().getBlockData());
            }
            if (destroyed)
            {
                // A destroyed core is handed to destroy together with the igniter's team.
                manager.cores().destroy(core, igniterTeam);
            }
        });
    }

    /** Team owner of a block under a core that protects everything, or null. */
    private String zoneOwner(Block block)
    {
        // Without cores that protect normal blocks, normal blocks have no owner and a siege
        // ignores them.
        if (!manager.cores().protectsNormalBlocks())
        {
            return null;
        }
        CoreManager.TeamCore core = manager.cores().activeCoreAt(block.getLocation());
        return core != null ? core.team : null;
    }

    /** Wears down the health of a team block due to a siege TNT. Reports whether it was damaged. */
    private boolean damageTeamBlock(Block block, TeamBlockRecord record)
    {
        // Siege-immune chests and open doors take no damage and do not count as hit.
        if (record.type() == TeamItem.CHEST && manager.chestSiegeImmune())
        {
            return false;
        }
        if (manager.doors().isOpen(block))
        {
            return false;
        }

        // Worked example: siege damage 10, active core multiplier 2, offline multiplier 0.5, event
        // multiplier 1 gives 10 / 2 × 0.5 × 1 = 2.5.
        double damage = manager.siegeDamage();
        if (manager.cores().isActive(record.team()))
        {
            damage /= manager.cores().specialHealthMultiplier();
        }
        damage *= manager.offlineMultiplier(record.team()) * plugin.siegeEventMultiplier();
        // A zero multiplier can reduce the damage to nothing; the block then counts as not hit.
        if (damage <= 0)
        {
            return false;
        }

        double health = record.health() - damage;
        Location blockCenter = block.getLocation().add(0.5, 0.5, 0.5);
        BlockData data = block.getBlockData();
        World world = block.getWorld();
        // The small tolerance treats health that is left as a tiny positive fraction by
        // floating-point rounding as destroyed.
        if (health <= 0.0001)
        {
            world.spawnParticle(Particle.BLOCK, blockCenter, 40, 0.3, 0.3, 0.3, data);
            // The crack display is reset and the record is removed before the block turns to air.
            manager.showCrack(block, 0f);
            manager.remove(block);
            // A chest's contents drop as on a normal break; turning it to air alone would lose them.
            if (record.type() == TeamItem.CHEST && block.getState(false) instanceof Container container)
            {
                dropContents(container, blockCenter);
            }
            block.setType(Material.AIR);
        }
        else
        {
            manager.save(block, record.withHealth(health));
            world.spawnParticle(Particle.BLOCK, blockCenter, 12, 0.3, 0.3, 0.3, data);
            // The crack shows the fraction lost: health 1.5 of max 6 gives 1 − 0.25 = 0.75; values
            // above 1 are capped.
            manager.showCrack(block, (float) Math.min(1.0, 1.0 - health / manager.maxHealth(record.type())));
        }
        return true;
    }

    /** In the zone of a core that protects everything, an explosion may break normal diggable blocks. */
    private boolean breakZoneBlock(Block block, String owner)
    {
        // Protected containers in a zone are never broken by a siege.
        if (manager.isProtectedContainer(block))
        {
            return false;
        }
        // Blocks with negative hardness, such as bedrock, cannot be broken.
        if (block.getType().getHardness() < 0)
        {
            // Unbreakable blocks are left alone.
            return false;
        }
        // Math.random() is in [0,1), so an offline multiplier of 1 or more always breaks, 0.3
        // breaks about 30% of the time, and 0 never breaks.
        if (Math.random() >= manager.offlineMultiplier(owner))
        {
            // The offline protection can make it not break.
            return false;
        }
        // Breaks the block as if mined, dropping its normal items.
        block.breakNaturally();
        return true;
    }

    @EventHandler(ignoreCancelled = true)
    public void onPistonExtend(BlockPistonExtendEvent event)
    {
        // A push that would move any team block is cancelled outright.
        if (event.getBlocks().stream().anyMatch(manager::isTeamBlock))
        {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPistonRetract(BlockPistonRetractEvent event)
    {
        // The same rule for pulls by a retracting sticky piston.
        if (event.getBlocks().stream().anyMatch(manager::isTeamBlock))
        {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onEntityChangeBlock(EntityChangeBlockEvent event)
    {
        // Entities cannot change shielded blocks, by the same rule that explosions follow.
        if (shielded(event.getBlock()))
        {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBurn(BlockBurnEvent event)
    {
        // Fire cannot burn away shielded blocks.
        if (shielded(event.getBlock()))
        {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onFlow(BlockFromToEvent event)
    {
        // Liquids cannot flow into the gap of an open team door.
        if (manager.doors().isOpen(event.getToBlock()))
        {
            event.setCancelled(true);
        }
    }
}
