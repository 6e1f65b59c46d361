// Stand-in for Paper's server API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;

/** Its fuse counts down on each server tick; at 0 it explodes (see StandInServer.tick). */
public class TNTPrimed extends Entity {
    private int fuse = 80;
    private Entity source;

    public TNTPrimed(Location location) { super(location); }
    public int getFuseTicks() { return fuse; }
    public void setFuseTicks(int ticks) { fuse = ticks; }
    public Entity getSource() { return source; }
    public void setSource(Entity source) { this.source = source; }

    /** Only the look of the primed block; not kept. */
    public void setBlockData(BlockData data) {}
}
