// Stand-in for Bukkit's scheduler, not Bukkit's own code: it counts the server's ticks and runs each task when it is due.
package org.bukkit.scheduler;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

	private final List<Entry<Long, Runnable>> tasks = new ArrayList<Entry<Long, Runnable>>();
	private long currentTick = 0;

	public void scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		tasks.add(new SimpleEntry<Long, Runnable>(currentTick + delay, task));
	}

	public void cancelAllTasks() {
		tasks.clear();
	}

	/** One server tick: runs, in the order they were scheduled, the tasks now due that no task before them cancelled. */
	public void tick() {
		currentTick++;
		for (Entry<Long, Runnable> task : new ArrayList<Entry<Long, Runnable>>(tasks)) {
			if (task.getKey() <= currentTick && tasks.remove(task)) {
				task.getValue().run();
			}
		}
	}
}
