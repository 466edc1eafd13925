/*
 * A Runnable that starts Play Games and AppsFlyer with a context it holds only weakly. Each SDK is
 * set up in its own try block, so an exception from Play Games still lets AppsFlyer start. An
 * exception is logged as an f_log_exception analytics event naming the SDK that threw it.
 */
package com.belvirex.toolkit;

import android.content.Context;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.PlayGamesSdk;

import java.lang.ref.WeakReference;

public class InitializeTask implements Runnable {
    /**
     * Held weakly so a queued task does not keep the context alive; if the context is collected
     * before run, nothing is initialized.
     */
    private final WeakReference<Context> mContextRef;

    public InitializeTask(@NonNull Context context) {
        this.mContextRef = new WeakReference<>(context);
    }

    @Override
    public void run() {
        Context activity = mContextRef.get();
        if (activity == null) return;

        // Google Play Services
        try {
            // Play Games is initialized only when Play Services reports SUCCESS; any other status
            // skips it without logging.
            if (GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {
                PlayGamesSdk.initialize(activity);
            }
        } catch (Exception ignored) {
            FirebaseAnalyticsManager.getInstance().logEventSS("f_log_exception", "event_1", "PlayGamesSdk");
        }

        // AppsFlyer
        try {
            AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
            if (appsFlyerLib != null) {
                // The null argument means no conversion listener is registered; init is called
                // before start.
                appsFlyerLib.init("YOUR_APPSFLYER_DEV_KEY", null, activity);
                appsFlyerLib.start(activity);
            }
        } catch (Exception ignored) {
            FirebaseAnalyticsManager.getInstance().logEventSS("f_log_exception", "event_1", "AppsFlyerLib");
        }
    }
}
