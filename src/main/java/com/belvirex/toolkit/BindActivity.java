package com.belvirex.toolkit;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.cpp.AppActivity;

/**
 * The activity a controller works with, held weakly. get() returns null when none is set, the
 * activity was collected, is finishing or destroyed, or after destroy().
 */
public class BindActivity {
    private final AtomicReference<WeakReference<AppActivity>> mActivity = new AtomicReference<>(null);

    public void destroy() {
        mActivity.set(null);
    }

    @Nullable
    public AppActivity get() {
        try {
            WeakReference<AppActivity> ref = mActivity.get();
            if (ref != null) {
                AppActivity activity = ref.get();
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    return activity;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Posts to the activity's UI thread (runs at once when already on it). Dropped when no live
     * activity is bound.
     */
    public void runOnUiThread(Runnable runnable) {
        AppActivity activity = get();
        if (activity != null && runnable != null) {
            try {
                activity.runOnUiThread(runnable);
            } catch (Exception ignored) {
            }
        }
    }

    public void set(AppActivity activity) {
        mActivity.set(activity != null ? new WeakReference<>(activity) : null);
    }
}
