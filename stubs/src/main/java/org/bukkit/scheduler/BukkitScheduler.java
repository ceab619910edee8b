// Stand-in for the server API, which can't be had here: only what the plug-in calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs tasks on the server's tick count, which advances only when the server says so. */
public class BukkitScheduler {

    private final List<Map.Entry<Long, Runnable>> tasks = new ArrayList<>();
    private long tick;

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delayTicks) {
        tasks.add(Map.entry(tick + delayTicks, task));
    }

    /** Moves the tick count on and runs the tasks that have come due, the earliest first. */
    public void advance(long ticks) {
        tick += ticks;
        List<Map.Entry<Long, Runnable>> due = tasks.stream().filter(task -> task.getKey() <= tick)
                .sorted(Comparator.comparing(Map.Entry::getKey)).toList();
        tasks.removeAll(due);
        due.forEach(task -> task.getValue().run());
    }
}
