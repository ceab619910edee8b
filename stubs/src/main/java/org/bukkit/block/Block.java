// Stand-in for the server API, which can't be had here: only what the plug-in calls.
package org.bukkit.block;

import org.bukkit.Location;

public class Block {

    private final Location location;

    public Block(Location location) {
        this.location = location;
    }

    public Location getLocation() { return location; }
}
