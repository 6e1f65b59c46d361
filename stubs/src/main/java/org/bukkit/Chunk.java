// Stand-in for Paper's server API.
package org.bukkit;

import org.bukkit.persistence.PersistentDataContainer;

public class Chunk {
    private final PersistentDataContainer data = new PersistentDataContainer();

    public PersistentDataContainer getPersistentDataContainer() { return data; }
}
