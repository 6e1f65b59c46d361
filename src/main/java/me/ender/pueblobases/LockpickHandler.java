/*
 * Runs one timed lock-picking attempt per player against a chest locked by another team. start
 * checks the player's team and the chest's lock owner, works out the duration, stores an Attempt
 * under the player's UUID, schedules it to repeat on the player's scheduler and alerts the owning
 * team. Each run checks that the player is still online, has not moved, the lock owner is
 * unchanged and the same slot still holds a lockpick, and then advances the progress bar. Success
 * records an unlock for the picking team, and failure may use up the lockpick. stop removes the
 * map entry and cancels the task, so an entry in active marks the attempt that is still running.
 */
package me.ender.pueblobases;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Handles the lockpick action and its timed lock breaking.
 */
public class LockpickHandler {
    /**
     * Ticks between runs, added to elapsed on each run, so the chain sound at elapsed % 10 == 0
     * plays every fifth run.
     */
    private static final int PERIOD = 2;

    private final BasesPlugin plugin;
    private final TeamBlockManager manager;
    /**
     * Holds at most one attempt per player, because start returns early while an entry exists.
     */
    private final Map<UUID, Attempt> active = new ConcurrentHashMap<>();

    private final class Attempt implements Consumer<ScheduledTask> {
        final Player player;
        final Block chest;
        final String team, owner;
        final Location start;
        final int slot, totalTicks;
        int elapsed;
        ScheduledTask task;

        Attempt(Player player, Block chest, String team, String owner, int totalTicks) {
            this.player = player;
            this.chest = chest;
            this.team = team;
            this.owner = owner;
            // Movement is measured from this starting spot, and the held slot is fixed here, so
            // switching slots fails the attempt.
            this.start = player.getLocation();
            this.slot = player.getInventory().getHeldItemSlot();
            this.totalTicks = totalTicks;
        }

        // runs on the player's scheduler
        @Override
        public void accept(ScheduledTask scheduled) {
            if (!player.isOnline()) {
                fail(player, false);
                return;
            }
            double maxMove = manager.config().getDouble("items.lockpick.max-move", 0.5);
            // Moving more than max-move (0.5 blocks by default) or changing world is the only
            // check that passes true, which lets the lockpick break.
            if (!player.getWorld().equals(start.getWorld()) || player.getLocation().distance(start) > maxMove) {
                fail(player, true);
                return;
            }
            // the chest may have lost its lock or changed owner meanwhile
            if (!owner.equals(manager.lockTeam(chest))) {
                fail(player, false);
                return;
            }
            if (player.getInventory().getHeldItemSlot() != slot
                    || manager.itemType(player.getInventory().getItemInMainHand()) != TeamItem.LOCKPICK) {
                fail(player, false);
                return;
            }
            // For example, 5 seconds gives a totalTicks of 100, which is 50 runs of 2 ticks.
            elapsed += PERIOD;
            if (elapsed % 10 == 0) player.playSound(chest.getLocation(), Sound.BLOCK_CHAIN_HIT, 0.8f, 1.6f);
            player.sendActionBar(plugin.text().parse(manager.msg("lockpick-progress", "bar", progressBar(elapsed, totalTicks))));
            if (elapsed >= totalTicks) succeed(this);
        }
    }

    public LockpickHandler(BasesPlugin plugin, TeamBlockManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    /**
     * Start picking the lock of another team's chest.
     *
     * @param player the player
     * @param chest  the chest
     */
    public void start(Player player, Block chest) {
        if (active.containsKey(player.getUniqueId())) return;
        String team = manager.teamOf(player);
        if (team == null) {
            plugin.text().send(player, manager.msg("lockpick-need-team"));
            return;
        }
        String owner = manager.lockTeam(chest);
        if (owner == null || owner.equals(team)) return;

        // The duration is at least one second. For example, 5 seconds against an owner with an
        // active core and a multiplier of 2 becomes 10 seconds, or 200 ticks.
        double seconds = Math.max(1, manager.config().getDouble("items.lockpick.seconds", 5));
        // chests of a team with an active core take longer to pick
        TeamBlockRecord record = manager.get(chest);
        if (record != null && record.type() == TeamItem.CHEST && manager.cores().isActive(owner))
            seconds *= manager.cores().lockpickTimeMultiplier();

        Attempt attempt = new Attempt(player, chest, team, owner, (int) Math.round(seconds * 20));
        active.put(player.getUniqueId(), attempt);
        UUID id = player.getUniqueId();
        // The first run comes after one tick. The retire callback uses the two-argument remove, so
        // it only drops the entry while that entry still maps to this attempt.
        attempt.task = Tasks.onRepeating(plugin, player, 1L, PERIOD, attempt,
                () -> active.remove(id, attempt));
        manager.alert(owner, "alert-lockpick", chest.getLocation());
    }

    // runs on the player's scheduler
    private void succeed(Attempt attempt) {
        Player player = attempt.player;
        // Stopping first cancels the repeating task and clears the entry, so no later run can
        // succeed or fail this attempt again.
        stop(player);
        long duration = manager.chestUnlockMillis();
        Map<String, Long> unlocks = manager.unlocksOf(attempt.chest);
        // Stores an expiry time in epoch millis, or 0 when the configured unlock duration is not
        // positive.
        unlocks.put(attempt.team, duration > 0 ? System.currentTimeMillis() + duration : 0L);
        manager.setUnlocks(attempt.chest, unlocks);
        if (manager.config().getBoolean("items.lockpick.consume-on-success", true)) consume(player, attempt.slot);
        player.playSound(attempt.chest.getLocation(), Sound.BLOCK_IRON_TRAPDOOR_OPEN, 1f, 1.2f);
        player.sendActionBar(plugin.text().parse(manager.msg("lockpick-success")));
        String ownerName = manager.teamName(attempt.owner);
        for (Player member : manager.teams().onlineMembers(attempt.team))
            plugin.text().send(member, manager.msg("lockpick-team-broadcast", "player", player.getName(), "team", ownerName));
    }

    private void fail(Player player, boolean breakItem) {
        // The attempt is read before stop removes it, because its slot is needed to consume the
        // lockpick.
        Attempt attempt = active.get(player.getUniqueId());
        stop(player);
        // Nothing is shown when the player is offline or there was no attempt left to stop.
        if (!player.isOnline() || attempt == null) return;
        if (breakItem && manager.config().getBoolean("items.lockpick.break-on-fail", true)) {
            consume(player, attempt.slot);
            player.sendActionBar(plugin.text().parse(manager.msg("lockpick-broke")));
            player.playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 1f, 1.2f);
        } else {
            player.sendActionBar(plugin.text().parse(manager.msg("lockpick-interrupted")));
            player.playSound(player.getLocation(), Sound.BLOCK_CHAIN_BREAK, 0.6f, 1.4f);
        }
    }

    /**
     * Interrupt an ongoing lock breaking.
     *
     * @param player the player
     */
    public void interrupt(Player player) {
        if (active.containsKey(player.getUniqueId())) fail(player, true);
    }

    private void consume(Player player, int slot) {
        ItemStack item = player.getInventory().getItem(slot);
        // Only takes from the stack when the recorded slot still holds a lockpick.
        if (item != null && manager.itemType(item) == TeamItem.LOCKPICK) item.setAmount(item.getAmount() - 1);
    }

    private void stop(Player player) {
        Attempt attempt = active.remove(player.getUniqueId());
        if (attempt != null && attempt.task != null && !attempt.task.isCancelled()) attempt.task.cancel();
    }

    private String progressBar(int elapsed, int total) {
        // Rounds progress to ten cells and caps it at ten. For example, elapsed 30 of 100 gives 3
        // green and 7 gray.
        int filled = (int) Math.min(10, Math.round(10.0 * elapsed / total));
        return "<green>" + "■".repeat(filled) + "<gray>" + "■".repeat(10 - filled);
    }
}
