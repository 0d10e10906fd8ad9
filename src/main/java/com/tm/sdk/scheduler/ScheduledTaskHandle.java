/*
 * Pairs a scheduled future with the task it runs. cancel interrupts a run in progress and returns
 * false if the task has already finished or been cancelled.
 */
package com.tm.sdk.scheduler;

import java.util.concurrent.ScheduledFuture;

public final class ScheduledTaskHandle {

	private final ScheduledFuture<?> future;
	private final Runnable task;
	
	public ScheduledTaskHandle(ScheduledFuture<?> future, Runnable task) {
		this.future = future;
		this.task = task;
	}

	public final Runnable getTask() {
		return task;
	}
	
	private boolean isCancelled() {
		return future.isCancelled();
	}
	
	private boolean isDone() {
		return future.isDone();
	}
	
	public final boolean cancel() {
		return future.cancel(true);
	}
}
