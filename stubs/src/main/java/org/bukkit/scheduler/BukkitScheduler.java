// Stand-in for the Bukkit scheduler: tasks run as the server's ticks advance, never for a disabled
// plug-in.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Unlike Bukkit, this stub accepts tasks from disabled plug-ins and runs a period of 0 once rather
 * than every tick.
 */
public class BukkitScheduler {
	private static class Task {
		final JavaPlugin plugin;
		final Runnable task;
		final long period;
		long due;

		Task(JavaPlugin plugin, Runnable task, long due, long period) {
			this.plugin = plugin;
			this.task = task;
			this.due = due;
			this.period = period;
		}
	}

	private final List<Task> tasks = new ArrayList<>();
	private long now;
	private int lastId;

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		return scheduleSyncRepeatingTask(plugin, task, delay, 0);
	}

	/** A period of 0 runs the task once. */
	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(plugin, task, now + Math.max(1, delay), period));
		return ++lastId;
	}

	public void tick() {
		now++;
		for (Task task : new ArrayList<>(tasks)) {
			if (task.due != now) {
				continue;
			}
			if (task.period > 0 && task.plugin.isEnabled()) {
				task.due += task.period;
			} else {
				tasks.remove(task);
			}
			if (task.plugin.isEnabled()) {
				task.task.run();
			}
		}
	}
}
