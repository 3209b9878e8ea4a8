/*
 * Creates the instance on first use and keeps one fixed-size executor. execute() hands each
 * non-null runnable to that executor.
 */
package com.ixrovio.library.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work on a shared pool of threads.
 */
public class ThreadPoolManager {

    private static ThreadPoolManager mInstance;

    private final ExecutorService mExecutor;

    public static ThreadPoolManager getInstance() {
        if (mInstance == null) {
            synchronized (ThreadPoolManager.class) {
                if (mInstance == null) {
                    mInstance = new ThreadPoolManager();
                }
            }
        }
        return mInstance;
    }

    private ThreadPoolManager() {
        // Uses at least two threads: one processor gives 2 threads, eight give 8.
        int size = Math.max(2, Runtime.getRuntime().availableProcessors());
        mExecutor = Executors.newFixedThreadPool(size, r -> {
            Thread thread = new Thread(r, "ThreadPoolManager");
            // Daemon threads, so queued or running tasks do not keep the process alive.
            thread.setDaemon(true);
            return thread;
        });
    }

    public void execute(Runnable runnable) {
        // A null runnable is ignored and never reaches the executor.
        if (runnable != null) {
            mExecutor.execute(runnable);
        }
    }
}
