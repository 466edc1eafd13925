package com.belvirex.toolkit;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One background thread for a controller's ad work. After destroy() queued and new tasks are
 * dropped.
 */
public class AdExecutor {
    private final AtomicBoolean mDestroyed = new AtomicBoolean(false);
    private final ScheduledExecutorService mExecutor;

    public AdExecutor() {
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, r -> {
            Thread thread = new Thread(r, "AdThread");
            // A forgotten executor must not keep the process alive.
            thread.setDaemon(true);
            return thread;
        });
        // Cancelled tasks leave the queue at once, so nothing scheduled outlives destroy().
        executor.setRemoveOnCancelPolicy(true);
        mExecutor = executor;
    }

    public void destroy() {
        if (mDestroyed.compareAndSet(false, true)) {
            mExecutor.shutdownNow();
        }
    }

    public void execute(Runnable runnable) {
        schedule(runnable, 0L);
    }

    /**
     * Runs the task on the ad thread after delayMillis. A task that throws is dropped alone; the
     * thread keeps running the others.
     */
    public void schedule(Runnable runnable, long delayMillis) {
        if (runnable == null || mDestroyed.get()) {
            return;
        }
        try {
            mExecutor.schedule(() -> {
                // A task already running when destroy() comes is not interrupted, but one that
                // starts afterwards does nothing.
                if (!mDestroyed.get()) {
                    try {
                        runnable.run();
                    } catch (Exception e) {
                        LogUtils.d("AdExecutor", "task failed: " + e);
                    }
                }
            }, Math.max(0L, delayMillis), TimeUnit.MILLISECONDS);
        } catch (Exception ignored) {
            // Rejected after a concurrent destroy().
        }
    }
}
