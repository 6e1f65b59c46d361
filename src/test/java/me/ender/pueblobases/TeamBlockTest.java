package me.ender.pueblobases;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.block.data.type.Chest;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class TeamBlockTest extends ServerFixture {

    /**
     * Fires the event synchronously through the plugin manager and then reads its flag, so true
     * means some listener cancelled it. The cast is needed because Cancellable is not itself an
     * Event type.
     */
    private boolean cancelled(Cancellable event) {
        Bukkit.getPluginManager().callEvent((Event) event);
        return event.isCancelled();
    }

    @Test
    void placingRecordsTheBlockInTheTeamColour() {
        Block block = at(2, 64, 2);
        // The item is made for blue, but a red player places it, and the block and record below
        // still come out red, so the placer's team wins over the item's.
        hold(red, manager.createItem(TeamItem.BLOCK, "blue", 1));
        assertTrue(red.place(block));
        server.tick(1);
        assertEquals(Material.RED_CONCRETE, block.getType());
        TeamBlockRecord record = manager.get(block);
        assertEquals("red", record.team());
        assertEquals(3.0, record.health());

        Player loner = server.join("carol");
        hold(loner, item(TeamItem.BLOCK, red, 1));
        assertFalse(loner.place(at(4, 64, 4)));
        assertTrue(said("chat carol: [Bases] You need a team to place team blocks."));

        hold(red, item(TeamItem.LOCKPICK, red, 1));
        // A lockpick is a team item but not a placeable one: placement fails and the spot stays
        // air.
        assertFalse(red.place(at(5, 64, 5)));
        assertEquals(Material.AIR, at(5, 64, 5).getType());
    }

    @Test
    void teamItemsAreNeverDispensedOrCrafted() {
        assertTrue(cancelled(new BlockDispenseEvent(at(0, 60, 0), item(TeamItem.BLOCK, red, 1))));
        assertFalse(cancelled(new BlockDispenseEvent(at(0, 60, 0), new ItemStack(Material.DIAMOND, 1))));
        CraftingInventory crafting = new CraftingInventory(new ItemStack[]{item(TeamItem.CHEST, red, 1)});
        // A result is set first, so the null below proves a listener cleared it because a team
        // chest sits in the grid.
        crafting.setResult(new ItemStack(Material.STONE, 1));
        Bukkit.getPluginManager().callEvent(new PrepareItemCraftEvent(crafting));
        assertNull(crafting.getResult());
    }

    @Test
    void teamChestNeverMerges() {
        set("items.chest.material", "CHEST");
        // The chest material was just set to CHEST, so a plain chest placed beside it can try to
        // pair. With the default material the chest drops as a shulker box, as seen further down,
        // and shulker boxes never pair.
        Block chest = place(red, TeamItem.CHEST, at(2, 64, 2));
        hold(blue, new ItemStack(Material.CHEST, 1));
        blue.place(at(3, 64, 2));
        // Right after placement the plain chest reports LEFT, one half of a double chest; one tick
        // later both it and the team chest are SINGLE again.
        assertEquals(Chest.Type.LEFT, ((Chest) at(3, 64, 2).getBlockData()).getType());
        server.tick(1);
        assertEquals(Chest.Type.SINGLE, ((Chest) at(3, 64, 2).getBlockData()).getType());
        assertEquals(Chest.Type.SINGLE, ((Chest) chest.getBlockData()).getType());
    }

    @Test
    void ownersBreakAndGetTheItemBackWhileEnemiesAreRefused() {
        Block chest = place(red, TeamItem.CHEST, at(2, 64, 2));
        ((Container) chest.getState(false)).getInventory().setItem(4, new ItemStack(Material.DIAMOND, 2));
        Block block = place(red, TeamItem.BLOCK, at(4, 64, 4));

        // An enemy break fails and only reports the owner and the health, here 3/3 for a fresh
        // block.
        assertFalse(blue.breakBlock(block));
        assertTrue(said("actionbar bob: Team red: 3/3 health"));
        assertFalse(blue.breakBlock(chest));
        assertTrue(said("actionbar bob: Chest of team red"));

        assertTrue(red.breakBlock(block));
        assertNull(manager.get(block));
        assertTrue(said("drop RED_CONCRETE x1 Team Block"));
        // Breaking the owner's chest drops both what it held and the chest itself, as a red
        // shulker box named Team Chest.
        assertTrue(red.breakBlock(chest));
        assertTrue(said("drop DIAMOND x2"));
        assertTrue(said("drop RED_SHULKER_BOX x1 Team Chest"));
    }

    @Test
    void pistonsHoppersFireEntitiesLiquidsAndExplosionsSpareTeamBlocks() {
        Block block = place(red, TeamItem.BLOCK, at(2, 64, 2));
        Block chest = place(red, TeamItem.CHEST, at(6, 64, 6));
        Block stone = at(3, 64, 2);
        stone.setType(Material.STONE);

        assertTrue(cancelled(new BlockPistonExtendEvent(at(1, 64, 2), List.of(block))));
        assertTrue(cancelled(new BlockBurnEvent(block)));
        assertTrue(cancelled(new EntityChangeBlockEvent(blue, block)));
        assertTrue(cancelled(new InventoryMoveItemEvent(((Container) chest.getState(false)).getInventory(),
                new ItemStack(Material.DIAMOND, 1), new org.bukkit.inventory.Inventory(null, 9))));
        red.rightClick(place(red, TeamItem.DOOR, at(8, 64, 8)));
        assertTrue(cancelled(new BlockFromToEvent(at(8, 65, 8), at(8, 64, 8))));

        // A mutable list is needed because the listener removes spared blocks from it; afterwards
        // only the stone is left to blow up.
        List<Block> blown = new ArrayList<>(List.of(block, stone));
        Bukkit.getPluginManager().callEvent(new BlockExplodeEvent(at(2, 65, 2), blown));
        assertEquals(List.of(stone), blown);
    }

    @Test
    void ownerSeesTheHealthOfItsBlockAndTheCoreBoost() {
        Block block = place(red, TeamItem.BLOCK, at(2, 64, 2));
        red.rightClick(block);
        assertTrue(said("actionbar alice: Health: 3/3"));
        // With a core placed for red, the same click adds the core multiplier, x2 in this case.
        core(red, at(10, 64, 10), 1);
        red.rightClick(block);
        assertTrue(said("actionbar alice: Health: 3/3 (Core: x2)"));
        blue.rightClick(block);
        assertFalse(said("actionbar bob: Health"));
        assertNotNull(manager.get(block));
    }
}
