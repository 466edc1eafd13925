package com.belvirex.toolkit;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Clears the running ad-revenue total that RecordRevenueTask keeps. It runs on the same DB thread,
 * so it never interleaves with an addition.
 */
public class ResetTaichiTask {
    public void execute() {
        final Context context = RecordRevenueTask.getContext();
        if (context == null) {
            return;
        }
        GlobalExecutor.runOnDBThread(() -> {
            try {
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .remove(RecordRevenueTask.KEY_TOTAL)
                        .apply();
            } catch (Exception ignored) {
            }
        });
    }
}
