// Stand-in for Paper's server API.
package org.bukkit.block;

public class Chest extends Container {
    Chest(Block block) { super(block); }
}
