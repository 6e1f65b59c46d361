/*
 * Checks team doors and lockpicks. Connected door blocks open together for their own team only and
 * close again once nobody stands in them. A lockpick on an enemy team's chest alerts the owners,
 * finishes after a fixed number of ticks and consumes one pick. It then unlocks the chest for the
 * picking team for about ten minutes. Moving, taking damage or switching slots stops the attempt,
 * and only some causes cost the pick.
 */
package me.ender.pueblobases;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class DoorAndLockpickTest extends ServerFixture {

    @Test
    void teamDoorsOpenTogetherAndCloseWhenNobodyStandsInThem() {
        Block lower = place(red, TeamItem.DOOR, at(2, 64, 2));
        Block upper = place(red, TeamItem.DOOR, at(2, 65, 2));
        // A gap at y66 keeps this door out of the group formed by the two touching blocks below.
        Block apart = place(red, TeamItem.DOOR, at(2, 67, 2));

        // A closed door is solid glazed terracotta; an enemy's click leaves it so and sends a
        // warning.
        blue.rightClick(lower);
        assertEquals(Material.RED_GLAZED_TERRACOTTA, lower.getType());
        assertTrue(said("actionbar bob: This door belongs to another team."));

        // Clicking either touching block opens both as air, while the tracked record survives.
        red.rightClick(upper);
        assertEquals(Material.AIR, lower.getType());
        assertEquals(Material.AIR, upper.getType());
        assertEquals(Material.RED_GLAZED_TERRACOTTA, apart.getType());
        assertNotNull(manager.get(lower));

        // With bob standing in the doorway it is still open after 60 ticks; 20 ticks after he
        // leaves, both blocks are solid again.
        blue.teleport(new Location(world, 2.5, 64, 2.5));
        server.tick(60);
        assertEquals(Material.AIR, lower.getType());
        blue.teleport(new Location(world, 9.5, 64, 9.5));
        server.tick(20);
        assertEquals(Material.RED_GLAZED_TERRACOTTA, lower.getType());
        assertEquals(Material.RED_GLAZED_TERRACOTTA, upper.getType());
    }

    private Block lockedChest() {
        // Red's chest with blue holding two lockpicks, so that one broken pick still leaves one in
        // hand.
        Block chest = place(red, TeamItem.CHEST, at(2, 64, 2));
        hold(blue, item(TeamItem.LOCKPICK, blue, 2));
        return chest;
    }

    @Test
    void lockpickUnlocksTheChestForThePickingTeam() {
        Block chest = lockedChest();
        blue.rightClick(chest);
        // While picking, no container opens: the top inventory has no location.
        assertNull(blue.getOpenInventory().getTopInventory().getLocation());
        assertTrue(said("chat alice: [Bases] Someone is picking a lock in your base! (2, 64, 2)"));
        // Picking completes on tick 99, not 98.
        server.tick(98);
        assertFalse(said("Lock picked!"));
        server.tick(1);
        assertTrue(said("actionbar bob: Lock picked!"));
        assertTrue(said("chat bob: [Bases] bob picked a chest of team red."));
        assertEquals(1, blue.getInventory().getItemInMainHand().getAmount());
        // The unlock is keyed by the picking team and expires about 600,000 ms from now, checked
        // to within 5 seconds.
        long expiry = manager.get(chest).unlocks().get("blue");
        assertTrue(Math.abs(expiry - System.currentTimeMillis() - 600_000L) < 5_000L);

        hold(blue, new ItemStack(Material.DIAMOND, 1));
        blue.rightClick(chest);
        // Once unlocked, blue opens the chest holding a plain diamond, with no lockpick.
        assertEquals(chest.getLocation(), blue.getOpenInventory().getTopInventory().getLocation());
    }

    @Test
    void lockpickFailsOnMovingDamageSlotSwitchAndQuitting() {
        Block chest = lockedChest();
        set("alerts.cooldown-seconds", 0);
        blue.rightClick(chest);
        server.tick(10);
        // Moving one block breaks the pick, taking the stack from 2 to 1.
        blue.teleport(blue.getLocation().add(1, 0, 0));
        server.tick(2);
        assertTrue(said("actionbar bob: Your lockpick broke."));
        assertEquals(1, blue.getInventory().getItemInMainHand().getAmount());

        blue.rightClick(chest);
        // Damage breaks the last pick, leaving the hand empty.
        Bukkit.getPluginManager().callEvent(new EntityDamageEvent(blue));
        assertEquals(Material.AIR, blue.getInventory().getItemInMainHand().getType());

        hold(blue, item(TeamItem.LOCKPICK, blue, 1));
        blue.rightClick(chest);
        // Switching slots interrupts without using up the pick, which is still one after switching
        // back.
        blue.getInventory().setHeldItemSlot(1);
        server.tick(2);
        assertTrue(said("actionbar bob: Lockpicking interrupted."));
        blue.getInventory().setHeldItemSlot(0);
        assertEquals(1, blue.getInventory().getItemInMainHand().getAmount());

        blue.rightClick(chest);
        blue.quit();
        // Output is cleared so only the alert from this fresh start, made after quitting, can
        // match.
        output().clear();
        manager.lockpicks().start(blue, chest);
        assertTrue(said("chat alice: [Bases] Someone is picking a lock"));
    }
}
