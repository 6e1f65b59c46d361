// Stand-in for Paper's server API.
package org.bukkit;

import static standin.StandInServer.emit;
import static standin.StandInServer.xyz;

import java.util.*;
import java.util.function.*;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.*;
import org.bukkit.inventory.*;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.BoundingBox;
import standin.StandInServer;

/** Keeps block data per position (air by default), tile states, chunk data and spawned entities. */
public class World {
    private static final BlockData AIR = new BlockData(Material.AIR);
    private final String name;
    private final Map<Block, BlockData> blocks = new HashMap<>();
    private final Map<Block, PersistentDataContainer> tileData = new HashMap<>();
    private final Map<Block, Inventory> inventories = new HashMap<>();
    private final Map<List<Integer>, Chunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) { this.name = name; }
    public String getName() { return name; }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public Chunk getChunkAt(int x, int z) { return chunks.computeIfAbsent(List.of(x, z), k -> new Chunk()); }
    /**
     * Every chunk counts as loaded here, unlike a real world.
     */
    public boolean isChunkLoaded(int x, int z) { return true; }

    /** Stand-in: the stored data of a block (not a copy). */
    public BlockData data(Block block) { return blocks.getOrDefault(block, AIR); }

    /** Stand-in: stores a block's data; a new material drops the position's tile state. */
    public void set(Block block, BlockData data) {
        if (data(block).getMaterial() != data.getMaterial()) {
            tileData.remove(block);
            inventories.remove(block);
        }
        if (data.getMaterial().isAir()) blocks.remove(block);
        else blocks.put(block, data);
    }

    /** Stand-in: the persistent data of the tile state at a block. */
    public PersistentDataContainer tileData(Block block) {
        return tileData.computeIfAbsent(block, k -> new PersistentDataContainer());
    }

    /** Stand-in: the 27-slot inventory of the container at a block; the first holder asking owns it. */
    public Inventory inventory(Block block, InventoryHolder holder) {
        return inventories.computeIfAbsent(block, k -> new Inventory(holder, 27));
    }

    public List<Entity> getEntities() { return entities; }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        players.removeIf(p -> p.getWorld() != this);
        return players;
    }

    public Collection<Entity> getNearbyEntities(BoundingBox box, Predicate<Entity> filter) {
        List<Entity> found = new ArrayList<>(getPlayers());
        found.addAll(entities);
        found.removeIf(e -> !box.contains(e.getLocation().getX(), e.getLocation().getY(), e.getLocation().getZ())
                || !filter.test(e));
        return found;
    }

    /** Only TNTPrimed can be spawned. */
    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> setup) {
        T entity = type.cast(new TNTPrimed(location));
        setup.accept(entity);
        entities.add(entity);
        return entity;
    }

    /**
     * Spawns no item entity and only emits a line, where Paper drops an item into the world.
     */
    public void dropItemNaturally(Location location, ItemStack item) {
        var name = item.hasItemMeta() ? item.getItemMeta().customName() : null;
        emit("drop " + item.getType() + " x" + item.getAmount() + " " + (name == null ? "" : StandInServer.plain(name))
                + " at " + xyz(location));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        emit("sound " + sound + " at " + xyz(location));
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz,
                                  T data) {
        emit("particle " + particle + " at " + xyz(location));
    }

    /** Emits a line only; breaks nothing. */
    public boolean createExplosion(Location location, float power, boolean fire, boolean breakBlocks) {
        emit("explosion at " + xyz(location) + " power " + power);
        return true;
    }
}
