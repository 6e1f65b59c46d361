// Stand-in for Paper's server API.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import java.util.UUID;
import net.kyori.adventure.audience.Audience;
import org.bukkit.*;
import org.bukkit.persistence.PersistentDataContainer;

public class Entity implements Audience {
    private final UUID id = UUID.randomUUID();
    private final PersistentDataContainer data = new PersistentDataContainer();
    private final EntityScheduler scheduler = new EntityScheduler();
    private Location location;
    private boolean valid = true;

    public Entity(Location location) { this.location = location.clone(); }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }

    /**
     * Moves without firing any event and always returns true; on Paper a player's teleport fires
     * PlayerTeleportEvent and can be refused.
     */
    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public UUID getUniqueId() { return id; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public EntityScheduler getScheduler() { return scheduler; }
    public boolean isValid() { return valid; }

    /** Leaves the world; the entity's pending tasks retire. */
    public void remove() {
        valid = false;
        getWorld().getEntities().remove(this);
        scheduler.retire();
    }
}
