/*
 * Keeps one process-wide low-memory flag that a registered component callback raises on a system
 * low-memory call or a running-low or running-critical trim level; other code polls it through
 * isOnLowMemory, and only setOnLowMemory can clear it.
 */
package com.belvirex.toolkit;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

public class MemoryMonitor {
    private static final AtomicBoolean LOW_MEMORY = new AtomicBoolean(false);

    public static boolean isOnLowMemory() {
        return LOW_MEMORY.get();
    }

    public static void register(@NonNull Context context) {
        context.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onConfigurationChanged(@NonNull Configuration configuration) {

            }

            @Override
            public void onLowMemory() {
                setOnLowMemory(true);
            }

            @Override
            public void onTrimMemory(int level) {
                // Other trim levels leave the flag as it is, and nothing in the callback ever
                // resets it to false.
                switch (level) {
                    case TRIM_MEMORY_RUNNING_LOW:
                    case TRIM_MEMORY_RUNNING_CRITICAL:
                        setOnLowMemory(true);
                        break;
                }
            }
        });
    }

    public static void setOnLowMemory(boolean lowMemory) {
        LOW_MEMORY.set(lowMemory);
    }
}
