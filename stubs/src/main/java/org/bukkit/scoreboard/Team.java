// Stand-in for Paper's server API.
package org.bukkit.scoreboard;

import net.kyori.adventure.text.format.*;

public class Team {
    private final Scoreboard board;
    private final String name;
    private NamedTextColor color;

    Team(Scoreboard board, String name) {
        this.board = board;
        this.name = name;
    }

    public String getName() { return name; }

    /** Moves the entry here from any other team. */
    public void addEntry(String entry) { board.entries.put(entry, this); }

    public void color(NamedTextColor color) { this.color = color; }
    public TextColor color() { return color; }
    public boolean hasColor() { return color != null; }
}
