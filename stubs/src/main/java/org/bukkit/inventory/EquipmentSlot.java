// Stand-in for Paper's server API.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND }
