package me.ender.pueblobases.teams;

import java.util.Collection;

import net.kyori.adventure.text.format.TextColor;

import org.bukkit.entity.Player;

/** Read-only view of whatever team system the server runs. */
public interface TeamProvider {

    /** Short human-facing name of the backing system. */
    String name();

    /** The id of the player's team, or null when on no team. */
    String teamOf(Player player);

    /**
     * Whether a team with this id exists.
     */
    boolean exists(String team);

    /**
     * The text shown for a team; implementations here may return the id as it is.
     */
    String displayName(String team);

    /**
     * Players who are online and on this team right now.
     */
    Collection<? extends Player> onlineMembers(String team);

    /** Whether two teams are allied; false unless a provider overrides it. */
    default boolean allied(String team, String other) {
        return false;
    }

    /** Team colour, or null when unknown. */
    default TextColor color(String team) {
        return null;
    }

    /** Whether colours may be assigned automatically; true by default. */
    default boolean autoColors() {
        return true;
    }
}
