/*
 * Checks the team Core. Placing one builds a beacon structure on the next tick, and the manager
 * refuses a second Core, one too near another team's Core or one without free space. Only fuel
 * goes into its inventory, and that fuel keeps it active. It is saved to cores.yml and dropped on
 * load when its beacon is gone. Only its empty owner can break it, siege TNT wears its health
 * down, and while active it guards the area around it. Most cases drive real events through the
 * test server and match its printed output.
 */
package me.ender.pueblobases;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class CoreTest extends ServerFixture {

    @Test
    void placedCoreIsBuiltNextTickAndRefusesSecondTooCloseOrCrampedOnes() {
        // The placed block becomes stained glass with the beacon one above it, and nearby blocks
        // such as 19,64,21 and 21,66,21 belong to the same Core.
        CoreManager.TeamCore core = core(red, at(20, 64, 20), 0);
        assertTrue(said("chat alice: [Bases] Core placed."));
        assertEquals(Material.BEACON, at(20, 65, 20).getType());
        assertEquals(Material.RED_STAINED_GLASS, at(20, 64, 20).getType());
        assertEquals(Material.RED_CONCRETE, at(21, 66, 21).getType());
        assertEquals(core, manager.cores().at(at(19, 64, 21)));
        assertEquals(TeamItem.CORE, manager.get(at(21, 66, 21)).type());

        hold(red, item(TeamItem.CORE, red, 1));
        // A team's second Core is refused wherever it goes, even 60 blocks away, and the reply
        // names the first beacon at 20,65,20.
        assertFalse(red.place(at(80, 64, 80)));
        assertTrue(said("Your team already has a Core at 20, 65, 20."));
        hold(blue, item(TeamItem.CORE, blue, 1));
        // 35 blocks along x from red's Core is still refused as too close.
        assertFalse(blue.place(at(55, 64, 20)));
        assertTrue(said("chat bob: [Bases] Too close to another Core."));
        // Stone two blocks above the target, inside the space the structure needs, makes placement
        // fail.
        at(80, 66, 80).setType(Material.STONE);
        assertFalse(blue.place(at(80, 64, 80)));
        assertTrue(said("chat bob: [Bases] No space for the Core here"));
        assertNull(manager.cores().get("blue"));
    }

    @Test
    void onlyFuelGoesIntoTheCoreAndBurnsASecondPerSecond() {
        set("items.core.fuel.COAL", 2);
        CoreManager.TeamCore core = core(red, at(20, 64, 20), 0);
        red.rightClick(at(20, 65, 20));
        InventoryView view = red.getOpenInventory();
        assertEquals(core.getInventory(), view.getTopInventory());
        assertTrue(said("actionbar alice: No energy | Health: 100/100"));

        InventoryClickEvent diamond = new InventoryClickEvent(view, view.getTopInventory(), InventoryAction.PLACE_ALL,
                new ItemStack(Material.DIAMOND, 1), null, -1);
        Bukkit.getPluginManager().callEvent(diamond);
        assertTrue(diamond.isCancelled());
        assertTrue(said("actionbar alice: Only fuel goes into the Core."));
        // A team block moved in by shift-click is refused like the diamond, while dragging coal is
        // allowed.
        InventoryClickEvent shift = new InventoryClickEvent(view, view.getBottomInventory(),
                InventoryAction.MOVE_TO_OTHER_INVENTORY, null, item(TeamItem.BLOCK, red, 1), -1);
        Bukkit.getPluginManager().callEvent(shift);
        assertTrue(shift.isCancelled());
        InventoryDragEvent drag = new InventoryDragEvent(view, new ItemStack(Material.COAL, 4), Set.of(3, 40));
        Bukkit.getPluginManager().callEvent(drag);
        assertFalse(drag.isCancelled());

        // Setting fuel directly makes the Core active at once, with no tick in between.
        core.getInventory().setItem(0, new ItemStack(Material.COAL, 1));
        assertTrue(manager.cores().isActive("red"));
        server.tick(40);
        assertTrue(core.isEmpty());
        assertFalse(manager.cores().isActive("red"));
        assertTrue(said("chat alice: [Bases] Your Core is low on energy: 1s left."));
        assertTrue(said("chat alice: [Bases] Your Core is out of energy"));
    }

    @Test
    void coresAreSavedAndLoadAgainAndGoWhenTheirCentreVanished() {
        core(red, at(20, 64, 20), 3);
        File saved = new File(plugin.getDataFolder(), "cores.yml");
        // The file is deleted first, so its presence after 1200 ticks shows the periodic save
        // wrote it.
        saved.delete();
        server.tick(1200);
        assertTrue(saved.isFile());
        // The stack is cloned before the server stops, so the comparison after the reload uses the
        // saved values.
        ItemStack kept = manager.cores().get("red").getInventory().getItem(0).clone();
        server.stop();

        // The restart reuses the same root, so the data folder and cores.yml carry over, while the
        // world has no beacon at the saved centre.
        server = StandInServer.start(root);
        join("alice", "red", NamedTextColor.RED);
        manager = ((BasesPlugin) server.load(getClass().getClassLoader())).manager();
        CoreManager.TeamCore loaded = manager.cores().get("red");
        assertEquals(kept, loaded.getInventory().getItem(0));
        assertEquals(20, loaded.x);
        // Within 20 ticks the Core without a beacon is removed and its fuel is dropped with the
        // same count.
        server.tick(20);
        assertNull(manager.cores().get("red"));
        assertTrue(said("The core of team red no longer existed in the world and was removed."));
        assertTrue(said("drop COAL x" + kept.getAmount()));
    }

    @Test
    void onlyAnEmptyCoreCanBeBrokenByItsOwner() {
        CoreManager.TeamCore core = core(red, at(20, 64, 20), 1);
        // An enemy can never break it, and the owner can't while fuel remains.
        assertFalse(blue.breakBlock(at(20, 65, 20)));
        assertFalse(red.breakBlock(at(20, 65, 20)));
        assertTrue(said("chat alice: [Bases] Empty the Core before breaking it."));
        core.getInventory().clear();
        // Breaking it also clears the structure, such as 21,66,21, and drops the beacon as a Base
        // Core item.
        assertTrue(red.breakBlock(at(20, 65, 20)));
        assertNull(manager.cores().get("red"));
        assertEquals(Material.AIR, at(21, 66, 21).getType());
        assertTrue(said("drop BEACON x1 Base Core"));
    }

    @Test
    void siegeDamagesCoresAndDestroysThemAtZero() {
        CoreManager.TeamCore core = core(red, at(20, 64, 20), 5);
        siege(blue, at(20, 64, 23));
        // With default settings one siege TNT three blocks away takes 2.5 off the Core's 100
        // health.
        assertEquals(97.5, core.health());
        set("items.core.damage-per-tnt", 100);
        siege(blue, at(20, 64, 23));
        assertNull(manager.cores().get("red"));
        assertEquals(Material.AIR, at(20, 65, 20).getType());
        server.tick(3);
        // The explosion comes a few ticks after the beacon is removed, with power 40, the unscaled
        // value RulesTest also expects.
        assertTrue(said("explosion at 20,65,20 power 40.0"));
        assertTrue(said("broadcast: The Core of team red was destroyed by team blue!"));
        assertTrue(said("drop COAL x"));
    }

    @Test
    void activeCoreZoneStopsEnemiesAndSoftensSieges() {
        core(red, at(20, 64, 20), 5);
        Block stone = at(25, 64, 25);
        stone.setType(Material.STONE);
        Block lever = at(26, 64, 26);
        lever.setType(Material.LEVER);
        // The stone and lever lie about five blocks from the active Core, and the team block about
        // five blocks the other way.
        Block block = place(red, TeamItem.BLOCK, at(15, 64, 15));

        assertFalse(blue.breakBlock(stone));
        assertTrue(said("actionbar bob: This area is protected by the Core of team red."));
        hold(blue, new ItemStack(Material.DIRT, 1));
        assertFalse(blue.place(at(25, 65, 25)));
        assertTrue(said("actionbar bob: You cannot build in the base of team red."));
        PlayerBucketEmptyEvent bucket = new PlayerBucketEmptyEvent(blue, at(24, 64, 24));
        Bukkit.getPluginManager().callEvent(bucket);
        assertTrue(bucket.isCancelled());
        blue.rightClick(lever);
        assertTrue(said("actionbar bob: You cannot use this in the base of team red."));
        // The list must be mutable because the handler removes protected blocks from it; the test
        // then expects it empty.
        List<Block> blown = new java.util.ArrayList<>(List.of(stone));
        Bukkit.getPluginManager().callEvent(new BlockExplodeEvent(at(25, 65, 25), blown));
        assertTrue(blown.isEmpty());
        // The zone stops only enemies: the owning team can still break the same stone.
        assertTrue(red.breakBlock(stone));

        siege(blue, at(15, 64, 17));
        // In the zone a siege takes the block from 3.0 to 2.5, half of the 1.0 it loses outside a
        // zone in SiegeTest.
        assertEquals(2.5, manager.get(block).health());
        Block chest = place(red, TeamItem.CHEST, at(16, 64, 16));
        hold(blue, item(TeamItem.LOCKPICK, blue, 1));
        blue.rightClick(chest);
        // Picking inside the zone is slower: not finished after 150 ticks but finished by 200,
        // against 99 in DoorAndLockpickTest.
        server.tick(150);
        assertFalse(said("Lock picked!"));
        server.tick(50);
        assertTrue(said("Lock picked!"));
    }
}
