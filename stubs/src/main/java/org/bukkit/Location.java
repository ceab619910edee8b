// Stand-in for the server API, which can't be had here: only what the plug-in calls.
package org.bukkit;

public class Location {

    private final World world;
    private final double x;
    private final double y;
    private final double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    // The block holding a coordinate is its floor, so -0.5 lies in block -1.
    public int getBlockX()  { return (int) Math.floor(x); }
    public int getBlockY()  { return (int) Math.floor(y); }
    public int getBlockZ()  { return (int) Math.floor(z); }
}
