/*
 * Answers team queries from the main scoreboard, fetched fresh on each call. Players are matched
 * by their name as a scoreboard entry, team ids are scoreboard team names, and the display name is
 * the id itself.
 */
package me.ender.pueblobases.teams;

import java.util.Collection;

import net.kyori.adventure.text.format.TextColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Reads the vanilla main scoreboard. The scoreboard object is resolved on every call, never
 * cached.
 */
public final class VanillaTeams implements TeamProvider {

    private static Scoreboard board() {
        return Bukkit.getScoreboardManager().getMainScoreboard();
    }

    @Override
    public String name() {
        return "vanilla";
    }

    @Override
    public String teamOf(Player player) {
        // A player counts as on a team only if their name is an entry of it.
        Team team = board().getEntryTeam(player.getName());
        return team != null ? team.getName() : null;
    }

    @Override
    public boolean exists(String team) {
        return board().getTeam(team) != null;
    }

    @Override
    public String displayName(String team) {
        return team;
    }

    @Override
    public Collection<? extends Player> onlineMembers(String team) {
        // Scans every online player and runs teamOf on each, so the cost grows with the player
        // count.
        return Bukkit.getOnlinePlayers().stream().filter(p -> team.equals(teamOf(p))).toList();
    }

    @Override
    public TextColor color(String teamName) {
        Team team = board().getTeam(teamName);
        // Null when the team does not exist or has no colour set.
        return team != null && team.hasColor() ? team.color() : null;
    }

    @Override
    public boolean autoColors() {
        // False, because colours come from the scoreboard teams themselves.
        return false;
    }
}
