/*
 * One single-thread executor, so jobs submitted from any thread run in order, never two at once.
 */
package com.tm.sdk.auth;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs jobs one after another on a background thread.
 */
public final class JobExecutor {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final void submit(BaseJob job) {
        executor.execute(job);
    }
}
