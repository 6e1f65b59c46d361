// Stand-in for Paper's server API.
package org.bukkit.entity;

import static standin.StandInServer.emit;
import static standin.StandInServer.xyz;

import java.util.*;
import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Chest;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
import org.bukkit.event.block.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import standin.StandInServer;

public class Player extends HumanEntity implements CommandSender {
    private static final BlockFace[] HORIZONTAL = {BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST};
    private final Set<String> permissions = new HashSet<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean online = true, sneaking;

    public Player(String name, Location location) { super(name, location); }
    public boolean isOnline() { return online; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    /**
     * Only permissions given through addPermission count here; Bukkit also grants permissions by
     * operator status and by each permission's declared default.
     */
    @Override public boolean hasPermission(String permission) { return permissions.contains(permission); }

    /** Stand-in: grants a permission. */
    public void addPermission(String permission) { permissions.add(permission); }

    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }

    @Override
    public void sendMessage(Component message) { emit("chat " + getName() + ": " + StandInServer.plain(message)); }

    /**
     * Location, volume and pitch are ignored and only a line naming the sound is emitted, where
     * Paper plays the sound at that location for this player.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        emit("sound " + sound + " for " + getName());
    }

    /**
     * The source id is ignored here; only a line with the block position and progress is emitted.
     */
    public void sendBlockDamage(Location location, float progress, int sourceId) {
        emit("crack " + getName() + " " + xyz(location) + " " + progress);
    }

    private static <E extends Event> E call(E event) {
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }

    /**
     * Stand-in action: puts the main-hand material at the block (a chest beside a single chest of the same
     * kind pairs with it), fires BlockPlaceEvent; undone when cancelled, else one item is used up (not in
     * creative).
     */
    public boolean place(Block at) {
        ItemStack hand = getInventory().getItemInMainHand();
        BlockData old = at.getBlockData();
        at.setType(hand.getType());
        Block pair = null;
        if (at.getBlockData() instanceof Chest placed) {
            for (BlockFace face : HORIZONTAL) {
                Block next = at.getRelative(face);
                if (next.getType() == at.getType() && next.getBlockData() instanceof Chest other
                        && other.getType() == Chest.Type.SINGLE) {
                    placed.setType(Chest.Type.LEFT);
                    other.setType(Chest.Type.RIGHT);
                    at.setBlockData(placed, false);
                    next.setBlockData(other, false);
                    pair = next;
                    break;
                }
            }
        }
        if (call(new BlockPlaceEvent(at, this, hand, EquipmentSlot.HAND)).isCancelled()) {
            at.setBlockData(old, false);
            if (pair != null) pair.setType(pair.getType());
            return false;
        }
        if (gameMode != GameMode.CREATIVE) hand.setAmount(hand.getAmount() - 1);
        return true;
    }

    /** Stand-in action: BlockDamageEvent, then BlockBreakEvent; unless cancelled, drops the block and clears it. */
    public boolean breakBlock(Block block) {
        if (call(new BlockDamageEvent(this, block, getInventory().getItemInMainHand())).isCancelled()) return false;
        BlockBreakEvent event = call(new BlockBreakEvent(block, this));
        if (event.isCancelled()) return false;
        if (event.isDropItems()) block.breakNaturally();
        else block.setType(Material.AIR);
        return true;
    }

    /** Stand-in action: PlayerInteractEvent; unless cancelled, a container block opens. */
    public void rightClick(Block block) {
        PlayerInteractEvent event = call(new PlayerInteractEvent(this, Action.RIGHT_CLICK_BLOCK,
                getInventory().getItemInMainHand(), block, EquipmentSlot.HAND));
        if (!event.isCancelled() && block.getState(false) instanceof Container container) {
            openInventory(container.getInventory());
        }
    }

    /** Stand-in action: PlayerQuitEvent while online, then offline; the view closes silently, tasks retire. */
    public void quit() {
        call(new PlayerQuitEvent(this));
        online = false;
        if (view != null) view.getTopInventory().getViewers().remove(this);
        view = null;
        remove();
    }
}
