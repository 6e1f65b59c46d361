// Stand-in for Paper's server API.
package org.bukkit.scoreboard;

import java.util.*;

public class Scoreboard {
    private final Map<String, Team> teams = new HashMap<>();

    /** Each entry is on at most one team. */
    final Map<String, Team> entries = new HashMap<>();

    public Team registerNewTeam(String name) {
        Team team = new Team(this, name);
        // Bukkit rejects duplicate names; this replaces.
        teams.put(name, team);
        return team;
    }

    public Team getTeam(String name) { return teams.get(name); }
    public Team getEntryTeam(String entry) { return entries.get(entry); }
}
