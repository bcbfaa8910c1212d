// Stand-in for the Bukkit API: runs tasks later on the console server's thread, 20 ticks to a second.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

	/** Each waiting task with the time in milliseconds when it is due. */
	private final Map<Runnable, Long> tasks = new LinkedHashMap<>();

	public void runTaskLater(Plugin plugin, Runnable task, long ticks) {
		// Scheduling the same task twice keeps one entry here; Bukkit would run it twice.
		tasks.put(task, System.currentTimeMillis() + ticks * 50);
	}

	/** Runs and drops the tasks whose time has come; the console server calls it before each line. */
	public void runDueTasks() {
		long now = System.currentTimeMillis();
		List<Runnable> due = new ArrayList<>();
		tasks.entrySet().removeIf(task -> task.getValue() <= now && due.add(task.getKey()));
		due.forEach(Runnable::run);
	}
}
