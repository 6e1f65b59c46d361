/*
 * Forwards team queries to a configured provider. The first time one of them throws a runtime
 * exception or linkage error, it logs the error and switches to a fallback provider for that call
 * and every later one. The fallback is picked once per instance: a no-team stub when a Folia class
 * is present, otherwise vanilla scoreboard teams. All queries except name and autoColors pass
 * through call().
 */
package me.ender.pueblobases.teams;

import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import java.util.logging.Logger;

import net.kyori.adventure.text.format.TextColor;

import org.bukkit.entity.Player;

/**
 * Wraps the configured provider so a failing integration cannot break protection. On the first
 * failure the delegate is swapped for the fallback (vanilla teams, or no teams on Folia) and the
 * error is logged.
 */
public final class SafeTeams implements TeamProvider {

    private final Logger logger;
    /**
     * Field initialisers run before the constructor body, so the fallback exists before any call.
     */
    private final TeamProvider fallback = isFolia() ? new NoTeams() : new VanillaTeams();
    private TeamProvider delegate;

    /**
     * Folia is detected by whether its region server class can be loaded.
     */
    private static boolean isFolia() {
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Fallback for Folia, where vanilla teams are not used: nobody is on a team. */
    private static final class NoTeams implements TeamProvider {
        @Override
        public String name() {
            return "none";
        }

        @Override
        public String teamOf(Player player) {
            return null;
        }

        @Override
        public boolean exists(String team) {
            return false;
        }

        @Override
        public String displayName(String team) {
            // With no teams there is no display name to look up, so the id is returned unchanged.
            return team;
        }

        @Override
        public Collection<? extends Player> onlineMembers(String team) {
            return List.of();
        }
    }

    public SafeTeams(TeamProvider delegate, Logger logger) {
        this.delegate = delegate;
        this.logger = logger;
    }

    /**
     * Once delegate is the fallback, the delegate action is never run again. LinkageError is
     * caught as well, so missing or changed classes in an integration also trigger the switch. The
     * failing call itself returns the fallback answer, so callers never see the delegate's
     * exception; errors from the fallback itself are not caught.
     */
    private <T> T call(Supplier<T> action, Supplier<T> onFallback) {
        if (delegate == fallback) {
            return onFallback.get();
        }
        try {
            return action.get();
        } catch (RuntimeException | LinkageError e) {
            logger.severe("The '" + delegate.name() + "' team integration failed and was turned off; "
                    + "using " + fallback.name() + " teams. Is that plugin up to date? Error: " + e);
            if (fallback instanceof NoTeams) {
                logger.severe("On Folia there are no vanilla teams: nobody has a team until this is fixed.");
            }
            delegate = fallback;
            return onFallback.get();
        }
    }

    @Override
    public String name() {
        // After the switch this reports the fallback's name.
        return delegate.name();
    }

    @Override
    public String teamOf(Player player) {
        return call(() -> delegate.teamOf(player), () -> fallback.teamOf(player));
    }

    @Override
    public boolean exists(String team) {
        return call(() -> delegate.exists(team), () -> fallback.exists(team));
    }

    @Override
    public String displayName(String team) {
        return call(() -> delegate.displayName(team), () -> fallback.displayName(team));
    }

    @Override
    public Collection<? extends Player> onlineMembers(String team) {
        return call(() -> delegate.onlineMembers(team), () -> fallback.onlineMembers(team));
    }

    @Override
    public boolean allied(String team, String other) {
        // The fallback answer is a fixed false; neither fallback overrides allied, so this matches
        // what they would return.
        return call(() -> delegate.allied(team, other), () -> false);
    }

    @Override
    public TextColor color(String team) {
        return call(() -> delegate.color(team), () -> fallback.color(team));
    }

    @Override
    public boolean autoColors() {
        // Not wrapped, so an exception here reaches the caller; after the switch it gives the
        // fallback's value: false for vanilla, true for the no-team stub.
        return delegate.autoColors();
    }
}
