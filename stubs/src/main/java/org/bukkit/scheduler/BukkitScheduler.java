// Stand-in for Bukkit's scheduler, not Bukkit's own code: it counts the server's ticks and runs each task when it is due.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

	private final List<Task> tasks = new ArrayList<Task>();
	private long currentTick = 0;

	/**
	 * Returns no task id, unlike Bukkit's, which returns an int.
	 */
	public void scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		tasks.add(new Task(plugin, currentTick + delay, task));
	}

	/** Drops the pending tasks of this plug-in only. */
	public void cancelTasks(Plugin plugin) {
		tasks.removeIf(task -> task.plugin == plugin);
	}

	/** One server tick: runs, in the order they were scheduled, the tasks now due that no task before them cancelled. */
	public void tick() {
		currentTick++;
		for (Task task : new ArrayList<Task>(tasks)) {
			if (task.dueTick <= currentTick && tasks.remove(task)) {
				task.run.run();
			}
		}
	}

	private static class Task {

		final Plugin plugin;
		final long dueTick;
		final Runnable run;

		Task(Plugin plugin, long dueTick, Runnable run) {
			this.plugin = plugin;
			this.dueTick = dueTick;
			this.run = run;
		}
	}
}
