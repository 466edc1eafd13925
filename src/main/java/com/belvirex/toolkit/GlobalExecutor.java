/*
 * Provides lazily created, process-wide executors: a single-thread scheduled executor for ad work,
 * another for database work, and a pool of three threads, plus helpers that post to the activity's
 * UI or GL thread. Each executor is created on first use and published through an AtomicReference,
 * so callers that arrive at the same time share one instance. Tasks are dropped without notice
 * when no executor or activity is available.
 */
package com.belvirex.toolkit;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GlobalExecutor {
    private static final AtomicReference<ExecutorService> m_executorRef = new AtomicReference<>();
    private static final AtomicReference<ScheduledExecutorService> m_adExecutorRef = new AtomicReference<>();
    private static final AtomicReference<ScheduledExecutorService> m_dbExecutorRef = new AtomicReference<>();

    /**
     * Lazy creation by compare-and-set: if another thread publishes first, the executor built here
     * is shut down and the published one is returned, so only one stays in use. The other two
     * getters follow the same pattern.
     */
    private static ScheduledExecutorService getAdExecutor() {
        try {
            ScheduledExecutorService executor = m_adExecutorRef.get();
            if (executor != null) return executor;

            ScheduledExecutorService newExecutor = Executors.newSingleThreadScheduledExecutor();
            if (m_adExecutorRef.compareAndSet(null, newExecutor)) return newExecutor;
            else newExecutor.shutdownNow();
            return m_adExecutorRef.get();
        } catch (Exception ignore) {
        }
        return null;
    }

    private static ScheduledExecutorService getDBExecutor() {
        try {
            ScheduledExecutorService executor = m_dbExecutorRef.get();
            if (executor != null) return executor;

            ScheduledExecutorService newExecutor = Executors.newSingleThreadScheduledExecutor();
            if (m_dbExecutorRef.compareAndSet(null, newExecutor)) return newExecutor;
            else newExecutor.shutdownNow();
            return m_dbExecutorRef.get();
        } catch (Exception ignore) {
        }
        return null;
    }

    private static ExecutorService getExecutor() {
        try {
            ExecutorService executor = m_executorRef.get();
            if (executor != null) return executor;

            // Up to three tasks submitted through runOnThreadPool run at once; the rest wait in
            // the queue.
            ExecutorService newExecutor = Executors.newFixedThreadPool(3);
            if (m_executorRef.compareAndSet(null, newExecutor)) return newExecutor;
            else newExecutor.shutdownNow();
            return m_executorRef.get();
        } catch (Exception ignore) {
        }
        return null;
    }

    public static void runOnAdThread(Runnable runnable) {
        ScheduledExecutorService executor = GlobalExecutor.getAdExecutor();
        // A single thread, so ad tasks run one at a time in submission order.
        if (executor != null && !executor.isShutdown()) executor.execute(runnable);
    }

    public static void runOnDBThread(Runnable runnable) {
        ScheduledExecutorService executor = GlobalExecutor.getDBExecutor();
        if (executor != null && !executor.isShutdown()) executor.execute(runnable);
    }

    /**
     * Runs the task on the Cocos2d-x GL thread through the activity; with no activity the task is
     * dropped, and exceptions from posting are swallowed.
     */
    public static void runOnGLThread(Runnable runnable) {
        Cocos2dxActivity activity = FunctionLibrary.getAppActivity();
        if (activity != null) {
            try {
                activity.runOnGLThread(runnable);
            } catch (Exception ignore) {
            }
        }
    }

    public static void runOnThreadPool(Runnable runnable) {
        ExecutorService executor = GlobalExecutor.getExecutor();
        if (executor != null && !executor.isShutdown()) executor.execute(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        Activity activity = FunctionLibrary.getAppActivity();
        if (activity != null) {
            try {
                activity.runOnUiThread(runnable);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * The delay is in milliseconds; with runOnUiThread true, the ad thread only posts the task to
     * the UI thread once the delay ends, so the UI thread is not held during the wait.
     */
    public static void scheduleOnAdThread(Runnable runnable, long delay, boolean runOnUiThread) {
        ScheduledExecutorService executor = GlobalExecutor.getAdExecutor();
        if (executor != null && !executor.isShutdown())
            executor.schedule(wrapRunnable(runnable, runOnUiThread), delay, TimeUnit.MILLISECONDS);
    }

    public static void scheduleOnDBThread(Runnable runnable, long delay, boolean runOnUiThread) {
        ScheduledExecutorService executor = GlobalExecutor.getDBExecutor();
        if (executor != null && !executor.isShutdown())
            executor.schedule(wrapRunnable(runnable, runOnUiThread), delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Chooses the thread when the delay ends: either the UI thread through runOnUiThread, which
     * drops the task if no activity exists then, or the executor thread itself.
     */
    private static Runnable wrapRunnable(Runnable runnable, boolean runOnUiThread) {
        return () -> {
            if (runOnUiThread) GlobalExecutor.runOnUiThread(runnable);
            else runnable.run();
        };
    }
}
