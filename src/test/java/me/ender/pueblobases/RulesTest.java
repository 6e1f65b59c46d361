/*
 * Checks rules below the event layer. TeamBlockRecord has to survive a serialise and parse round
 * trip, reject malformed text and decide when an unlock has expired. The manager's format helpers,
 * dye choice, chest unlock time and Core explosion power are checked with worked numbers.
 * SafeTeams must switch to vanilla teams after a provider fails.
 */
package me.ender.pueblobases;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import me.ender.pueblobases.teams.SafeTeams;
import me.ender.pueblobases.teams.TeamProvider;

class RulesTest extends ServerFixture {

    @Test
    void recordsRoundTripAndRejectForeignValues() {
        TeamBlockRecord record = new TeamBlockRecord(TeamItem.DOOR, "red", 1.5, Material.RED_GLAZED_TERRACOTTA,
                new java.util.HashMap<>(Map.of("blue", 0L)));
        // A record with an unlock map parses back equal to itself.
        assertEquals(record, TeamBlockRecord.parse(record.serialize()));
        // A record is five |-separated fields; an empty fifth field means no unlocks, and a
        // missing one, an unknown type or a non-numeric health makes parse return null.
        assertEquals(Map.of(), TeamBlockRecord.parse("BLOCK|red|3.0|STONE|").unlocks());
        assertNull(TeamBlockRecord.parse("BLOCK|red|3.0|STONE"));
        assertNull(TeamBlockRecord.parse("PORTAL|red|3.0|STONE|"));
        assertNull(TeamBlockRecord.parse("BLOCK|red|lots|STONE|"));
        // Unlocks are team@millis entries joined by commas; malformed entries are skipped, leaving
        // only blue@5.
        assertEquals(Map.of("blue", 5L), TeamBlockRecord.parseUnlocks("blue@5,broken,green@soon"));
    }

    @Test
    void unlocksExpireUnlessPermanent() {
        long now = System.currentTimeMillis();
        // An expiry is compared with now, 0 means permanent, and a null team is never unlocked.
        Map<String, Long> unlocks = Map.of("past", now - 1, "future", now + 60_000, "forever", 0L);
        assertFalse(TeamBlockRecord.isUnlocked(unlocks, "past"));
        assertTrue(TeamBlockRecord.isUnlocked(unlocks, "future"));
        assertTrue(TeamBlockRecord.isUnlocked(unlocks, "forever"));
        assertFalse(TeamBlockRecord.isUnlocked(unlocks, null));
        set("items.chest.unlock-duration-minutes", 0);
        // A duration of 0 minutes does not mean no unlock: it yields 600,000 ms, ten minutes.
        assertEquals(600_000L, manager.chestUnlockMillis());
    }

    @Test
    void healthAndTimeFormats() {
        assertEquals("2", TeamBlockManager.formatHealth(2.0));
        // Whole values lose the decimal, and 2.01 shows as 2.1.
        assertEquals("2.1", TeamBlockManager.formatHealth(2.01));
        // 3725 s is 1h 2m 5s, but once hours appear the seconds are dropped; 724 s is 12m 4s.
        assertEquals("1h 2m", TeamBlockManager.formatTime(3725));
        assertEquals("12m 4s", TeamBlockManager.formatTime(724));
        assertEquals("42s", TeamBlockManager.formatTime(42));
    }

    @Test
    void dyeComesFromOverrideThenTeamColourThenDefault() {
        assertEquals("RED", manager.dyeOf("red"));
        set("team-colors.red", "lime");
        // An override in team-colors wins, but one that names no dye, teal, is ignored in favour
        // of the team colour.
        assertEquals("LIME", manager.dyeOf("red"));
        set("team-colors.red", "teal");
        assertEquals("RED", manager.dyeOf("red"));
        Bukkit.getScoreboardManager().getMainScoreboard().registerNewTeam("plain");
        set("default-color", "black");
        // A team with no colour, and a team that doesn't exist, both take default-color.
        assertEquals("BLACK", manager.dyeOf("plain"));
        assertEquals("BLACK", manager.dyeOf("nosuch"));
    }

    @Test
    void explosionPowerScalesWithEnergyWithinBounds() {
        // Without scaling the power is 40 whatever the energy.
        assertEquals(40f, manager.cores().explosionPower(7200));
        set("items.core.explosion.scale-with-energy", true);
        // With scaling, 7200 energy gives 20 and 360,000 gives 60.
        assertEquals(20f, manager.cores().explosionPower(7200));
        assertEquals(60f, manager.cores().explosionPower(360_000));
    }

    @Test
    void safeTeamsFallsBackOnceAndLogsIt() {
        AtomicInteger calls = new AtomicInteger();
        TeamProvider broken = new TeamProvider() {
            public String name() {
                return "broken";
            }

            public String teamOf(Player player) {
                calls.incrementAndGet();
                throw new IllegalStateException("down");
            }

            public boolean exists(String team) {
                return true;
            }

            public String displayName(String team) {
                return team;
            }

            public Collection<? extends Player> onlineMembers(String team) {
                return List.of();
            }
        };
        Logger logger = Logger.getAnonymousLogger();
        // With parent handlers off, only the counting handler sees records.
        logger.setUseParentHandlers(false);
        AtomicInteger errors = new AtomicInteger();
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                errors.incrementAndGet();
            }

            public void flush() {
            }

            public void close() {
            }
        });
        SafeTeams teams = new SafeTeams(broken, logger);
        // The provider fails on its first call, is called no more after that, and the failure is
        // logged once; both players resolve through vanilla scoreboard teams.
        assertEquals("red", teams.teamOf(red));
        assertEquals("blue", teams.teamOf(blue));
        assertEquals("vanilla", teams.name());
        assertEquals(1, calls.get());
        assertEquals(1, errors.get());
    }
}
