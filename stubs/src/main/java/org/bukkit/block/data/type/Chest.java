// Stand-in for Paper's server API.
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class Chest extends BlockData {
    public enum Type { SINGLE, LEFT, RIGHT }

    private Type type = Type.SINGLE;

    public Chest(Material material) { super(material); }
    public Type getType() { return type; }
    public void setType(Type type) { this.type = type; }
}
