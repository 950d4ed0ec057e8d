/*
 * Holds one process-wide pool of four daemon threads behind getInstance. execute queues work on an
 * unbounded queue, so callers never block, and isIdle reports when nothing is running or waiting.
 */
package com.nornenix.ebook.app.ui.book;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Runs work off the main thread on a small shared pool (daemon threads) */
public class BackgroundExecutor {
    private static final BackgroundExecutor INSTANCE = new BackgroundExecutor();
    private final ThreadPoolExecutor pool;

    private BackgroundExecutor() {
        // Core and maximum are both 4 and the queue has no bound, so a fifth task waits instead of
        // adding a thread.
        pool = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "background");
                        // Daemon threads do not keep the process from exiting.
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        // Lets even the core threads end after 30 s without work, so an idle app holds no pool
        // threads.
        pool.allowCoreThreadTimeOut(true);
    }

    public static BackgroundExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }

    public boolean isIdle() {
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }
}
