/*
 * Opens a connected group of same-team door blocks by saving each block's data in a shared map and
 * setting it to air, then puts them back after a configured delay. open() collects the group
 * through a breadth-first search in connectedDoors and schedules tryClose. tryClose keeps
 * rescheduling itself every 20 ticks while a living entity is inside any still-open block, then
 * hands the group to close(), which writes the saved data back. The open map is the only record of
 * which blocks are open: isOpen reads it, the search skips its blocks and closeAll empties it.
 */
package me.ender.pueblobases;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.BoundingBox;

/**
 * Team doors are opened by replacing them with AIR for a while; every click on a team door
 * opens the whole connected group of the same team.
 */
public class TeamDoorHandler {

    /**
     * Only the six face-adjacent directions are followed, so doors that touch only at an edge or
     * corner form separate groups.
     */
    private static final BlockFace[] NEIGHBOURS = {
            BlockFace.UP, BlockFace.DOWN, BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST
    };

    private final BasesPlugin plugin;
    private final TeamBlockManager manager;
    /**
     * A block counts as open exactly while it is a key here; the value is the data close()
     * restores.
     */
    private final Map<Block, BlockData> open = new ConcurrentHashMap<>();

    public TeamDoorHandler(BasesPlugin plugin, TeamBlockManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    public boolean isOpen(Block block) {
        return open.containsKey(block);
    }

    /**
     * If the clicked block is not a door of this team, or is already open, the search returns an
     * empty list and nothing happens.
     */
    public void open(Block clicked, String team) {
        List<Block> group = connectedDoors(clicked, team);
        if (group.isEmpty()) {
            return;
        }
        for (Block block : group) {
            // The data must be saved before setType, because afterwards the block reads as air;
            // false skips physics updates.
            open.put(block, block.getBlockData());
            block.setType(Material.AIR, false);
        }
        clicked.getWorld().playSound(clicked.getLocation().add(0.5, 0.5, 0.5),
                Sound.BLOCK_IRON_DOOR_OPEN, 1f, 0.8f);
        // Example: open-seconds 3 gives 60 ticks; 0 or a negative value is raised to 1 second,
        // which is 20 ticks.
        long ticks = Math.max(1, manager.config().getInt("items.door.open-seconds", 3)) * 20L;
        // The whole group captured here is what tryClose later checks and closes together.
        Tasks.at(plugin, clicked.getLocation(), ticks, () -> tryClose(group));
    }

    /**
     * The search stops once max doors are collected, by default 12; values below 1 become 1, so
     * the start block can still be taken.
     */
    private List<Block> connectedDoors(Block start, String team) {
        int max = Math.max(1, manager.config().getInt("items.door.max-connected", 12));
        List<Block> result = new ArrayList<>();
        Set<Block> visited = new HashSet<>();
        Deque<Block> queue = new ArrayDeque<>();
        queue.add(start);
        while (!queue.isEmpty() && result.size() < max) {
            Block block = queue.poll();
            // Neighbours shared by several doors are queued more than once, and visited drops the
            // repeats; skipping open blocks keeps their saved data from being overwritten with
            // air.
            if (!visited.add(block) || isOpen(block)) {
                continue;
            }
            TeamBlockRecord record = manager.get(block);
            // Blocks that are not doors of this team are neither taken nor expanded, so the group
            // spreads only through touching doors of the same team.
            if (record == null || record.type() != TeamItem.DOOR || !record.team().equals(team)) {
                continue;
            }
            result.add(block);
            for (BlockFace face : NEIGHBOURS) {
                queue.add(block.getRelative(face));
            }
        }
        return result;
    }

    /**
     * Blocks already closed, for example by closeAll, are skipped; one occupied block delays the
     * whole group by 20 ticks.
     */
    private void tryClose(List<Block> group) {
        for (Block block : group) {
            if (!isOpen(block)) {
                continue;
            }
            boolean occupied = !block.getWorld().getNearbyEntities(BoundingBox.of(block),
                    entity -> entity instanceof LivingEntity).isEmpty();
            if (occupied) {
                Tasks.at(plugin, block.getLocation(), 20L, () -> tryClose(group));
                return;
            }
        }
        close(group);
    }

    private void close(Collection<Block> blocks) {
        Block any = null;
        for (Block block : new ArrayList<>(blocks)) {
            // remove yields null for blocks no longer open, so each block's data is restored at
            // most once, and the sound plays only if something was restored.
            BlockData data = open.remove(block);
            if (data == null) {
                continue;
            }
            block.setBlockData(data, false);
            any = block;
        }
        if (any != null) {
            any.getWorld().playSound(any.getLocation().add(0.5, 0.5, 0.5),
                    Sound.BLOCK_IRON_DOOR_CLOSE, 1f, 0.8f);
        }
    }

    /**
     * Each block open at the start is handled alone; if restoring it throws, its entry is still
     * dropped, so the loop goes on.
     */
    public void closeAll() {
        for (Block block : new ArrayList<>(open.keySet())) {
            try {
                close(List.of(block));
            } catch (RuntimeException ignored) {
                open.remove(block);
            }
        }
    }
}
