/*
 * Base for work that the scheduler repeats: run calls doTask, and the scheduler reads the initial
 * delay and the period, both in milliseconds.
 */
package com.tm.sdk.scheduler;

public abstract class PeriodicTask implements Runnable {
	protected abstract void doTask();
	
	protected abstract long getPeriod();
	
	protected abstract long getInitialDelay();

	@Override
	public void run() {
		doTask();
	}
}
