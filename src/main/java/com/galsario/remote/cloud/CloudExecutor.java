/*
 * Holds one process-wide cached thread pool, created on the first getExecutor call and shared by
 * every CloudClient; synchronization keeps concurrent first calls from creating two pools.
 */
package com.galsario.remote.cloud;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class CloudExecutor {
    private static java.util.concurrent.ExecutorService executor;

    public static synchronized java.util.concurrent.ExecutorService getExecutor() {
        if (executor == null) {
            executor = createExecutor();
        }
        return executor;
    }

    private static java.util.concurrent.ExecutorService createExecutor() {
        // Idle threads are reused, and new ones named CloudThread-1, CloudThread-2 and so on are
        // created without an upper bound.
        return Executors.newCachedThreadPool(new CloudThreadFactory());
    }

    private static class CloudThreadFactory implements ThreadFactory {
        private final AtomicInteger threadCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, String.format("CloudThread-%d", threadCount.getAndIncrement()));
        }
    }
}
