/*
 * Runs PeriodicTask instances at a fixed rate on a two-thread pool and returns a handle that can
 * cancel them. Both shutdown policies are off, so once shutdown is called, delayed and periodic
 * work still queued is dropped. From then on, schedule returns null.
 */
package com.tm.sdk.scheduler;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskScheduler {

	private ScheduledThreadPoolExecutor executor = null;

	public TaskScheduler() {
		this.executor = new ScheduledThreadPoolExecutor(2);
		this.executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
		this.executor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
	}
	
	public final void shutdown() {
		// The guard makes repeated calls harmless.
		if (!executor.isShutdown()) {
			executor.shutdown();
		}
	}
	
	private ScheduledTaskHandle scheduleTask(Runnable task, int period) {
		if (task == null) {
			throw new IllegalArgumentException("task can not be null");
		}
		if (executor.isShutdown()) {
			return null;
		}
		ScheduledFuture<?> future = 
					executor.scheduleAtFixedRate(task, 0, period, TimeUnit.MILLISECONDS);
		ScheduledTaskHandle handle = new ScheduledTaskHandle(future, task);
		
		return handle;
	}
	
	/**
	 * The initial delay and the period come from the task, in milliseconds, and a period of zero
	 * or less makes scheduleAtFixedRate throw IllegalArgumentException. Because run calls doTask
	 * directly, a throw from one run suppresses all later runs.
	 */
	public final ScheduledTaskHandle schedule(PeriodicTask task) {
		if (task == null) {
			throw new IllegalArgumentException("task can not be null");
		}
		// After shutdown this returns null instead of throwing, so callers must check the handle
		// for null.
		if (executor.isShutdown()) {
			return null;
		}
		ScheduledFuture<?> future = 
				executor.scheduleAtFixedRate(task, 
						task.getInitialDelay(), task.getPeriod(), TimeUnit.MILLISECONDS);
		ScheduledTaskHandle handle = new ScheduledTaskHandle(future, task);
		
		return handle;
	}
}
