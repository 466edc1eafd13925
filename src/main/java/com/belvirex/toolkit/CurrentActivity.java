/*
 * Keeps a process-wide weak reference to the current AppActivity, which set replaces atomically
 * and clear drops. get returns the activity only while it is neither finishing nor destroyed, and
 * returns null otherwise.
 */
package com.belvirex.toolkit;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.cpp.AppActivity;

public class CurrentActivity {
    /**
     * The WeakReference lets the activity be collected after it is gone; get then finds a null
     * referent and returns null.
     */
    private static final AtomicReference<WeakReference<AppActivity>> CURRENT_ACTIVITY = new AtomicReference<>(null);

    public static void clear() {
        CURRENT_ACTIVITY.set(null);
    }

    @Nullable
    public static AppActivity get() {
        try {
            WeakReference<AppActivity> curWr = CURRENT_ACTIVITY.get();
            if (curWr != null) {
                AppActivity activity = curWr.get();
                if (activity != null) {
                    // A reference that is still reachable but points to a finishing or destroyed
                    // activity is treated as absent.
                    if (activity.isFinishing() == false && activity.isDestroyed() == false) {
                        return activity;
                    }
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    @Nullable
    public static Application getApplication() {
        // Returns null whenever get finds no live activity.
        Activity activity = get();
        if (activity != null)
            return activity.getApplication();
        else
            return null;
    }

    public static void set(@NonNull final AppActivity activity) {
        CURRENT_ACTIVITY.set(new WeakReference<>(activity));
    }
}
