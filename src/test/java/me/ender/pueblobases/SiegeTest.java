/*
 * Checks siege TNT. One blast wears down enemy team blocks near it, leaves the team's own blocks
 * alone, spares chests while they are siege-immune, shows a crack and alerts the owners once.
 * Raising the damage destroys blocks and spills chest contents. An offline team's blocks take
 * reduced damage once the grace time has passed.
 */
package me.ender.pueblobases;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class SiegeTest extends ServerFixture {

    @Test
    void siegeTntWearsDownEnemyBlocksAndAlertsTheirTeam() {
        Block block = place(red, TeamItem.BLOCK, at(2, 64, 3));
        Block chest = place(red, TeamItem.CHEST, at(3, 64, 4));
        Block own = place(blue, TeamItem.BLOCK, at(2, 64, 7));
        // The TNT at 2,64,5 lies between red's blocks and blue's own block at 2,64,7.
        siege(blue, at(2, 64, 5));
        assertEquals(Material.AIR, at(2, 64, 5).getType());
        assertEquals(2.0, manager.get(block).health());
        // The red block drops from 3.0 to 2.0, the chest keeps 1.0 while siege-immune, and blue's
        // own block keeps 3.0.
        assertEquals(1.0, manager.get(chest).health());
        assertEquals(3.0, manager.get(own).health());
        assertTrue(said("crack alice 2,64,3"));
        assertTrue(said("chat alice: [Bases] Your base is under siege! (2, 64, 3)"));

        set("items.siege_tnt.damage", 5);
        set("items.chest.siege-immune", false);
        ((Container) chest.getState(false)).getInventory().setItem(0, new ItemStack(Material.DIAMOND, 2));
        siege(blue, at(2, 64, 5));
        assertEquals(Material.AIR, block.getType());
        assertNull(manager.get(block));
        assertEquals(Material.AIR, chest.getType());
        // With damage 5 and immunity off, both red blocks are destroyed and the chest's two
        // diamonds drop.
        assertTrue(said("drop DIAMOND x2"));
        // Two sieges raise only one "under siege" alert.
        assertEquals(1, output().stream().filter(line -> line.contains("under siege")).count());
    }

    @Test
    void offlineTeamsTakeTheMultiplierAfterTheGraceTime() {
        Block block = place(red, TeamItem.BLOCK, at(2, 64, 3));
        red.quit();
        siege(blue, at(2, 64, 5));
        // Within the grace time an offline team still loses the full 1.0.
        assertEquals(2.0, manager.get(block).health());
        set("offline-protection.grace-minutes", 0);
        siege(blue, at(2, 64, 5));
        // With no grace time the same blast takes only 0.5, from 2.0 to 1.5.
        assertEquals(1.5, manager.get(block).health());
    }
}
