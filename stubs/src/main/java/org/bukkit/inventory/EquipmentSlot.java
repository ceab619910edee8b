// Stand-in for the server API, which can't be had here: only what the plug-in calls.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND
}
