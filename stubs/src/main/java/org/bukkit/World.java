// Stand-in for the server API, which can't be had here: only what the plug-in calls.
package org.bukkit;

public class World {

    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
