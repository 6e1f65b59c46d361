// Stand-in for Paper's server API.
package org.bukkit;

public enum Particle { BLOCK }
