package com.belvirex.toolkit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Adds ad revenue (in USD) to a running total kept in the app's preferences. Once the total
 * reaches 0.01 one analytics event carries it, and the total starts again from 0. The work runs on
 * the single DB thread, so concurrent paid events are added one after another.
 */
public class RecordRevenueTask {
    /**
     * Preference key of the running total, stored as the bits of a double.
     */
    static final String KEY_TOTAL = "taichi_ad_revenue_total";
    static final String EVENT_NAME = "Total_Ads_Revenue_001";
    static final double THRESHOLD = 0.01;

    static Context getContext() {
        Context context = CurrentActivity.getApplication();
        return context != null ? context : FunctionLibrary.getAppActivity();
    }

    public void execute(final Double... values) {
        final Context context = getContext();
        if (context == null || values == null) {
            return;
        }
        GlobalExecutor.runOnDBThread(() -> {
            try {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                double total = Double.longBitsToDouble(preferences.getLong(KEY_TOTAL, Double.doubleToLongBits(0D)));
                for (Double value : values) {
                    // Negative or missing values are not revenue.
                    if (value != null && value > 0D) {
                        total += value;
                    }
                }
                if (total >= THRESHOLD) {
                    Bundle params = new Bundle();
                    params.putDouble("value", total);
                    params.putString("currency", "USD");
                    FirebaseAnalyticsManager.getInstance().logEvent(EVENT_NAME, params);
                    total = 0D;
                }
                preferences.edit().putLong(KEY_TOTAL, Double.doubleToLongBits(total)).apply();
            } catch (Exception ignored) {
            }
        });
    }
}
