// Stand-in for the Unity Ads SDK: start-up, load and show. Every answer comes later on the main
// thread. Start-up fails without a game id or a network; a load fails before start-up has
// succeeded, without a placement id, or without a network; a placement can be shown once per
// successful load and is then watched to the end.
package com.unity3d.ads;

import standin.StandInNetwork;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class UnityAds {
    private static volatile Context sContext = null;
    private static final Set<String> sLoaded = new HashSet<>();

    private UnityAds() {
    }

    /**
     * testMode is ignored in this stub, unlike Unity Ads, which serves test ads instead of live
     * ones when it is true.
     */
    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        final Context appContext = context.getApplicationContext();
        post(() -> {
            if (gameId == null || gameId.isEmpty()) {
                if (listener != null) listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "Empty game id");
            } else if (!StandInNetwork.isOnline(appContext)) {
                if (listener != null) listener.onInitializationFailed(UnityAdsInitializationError.INTERNAL_ERROR, "No network connection");
            } else {
                sContext = appContext;
                if (listener != null) listener.onInitializationComplete();
            }
        });
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        post(() -> {
            Context context = sContext;
            UnityAdsLoadError error = null;
            String message = null;
            if (context == null) {
                error = UnityAdsLoadError.INITIALIZE_FAILED;
                message = "Unity Ads is not initialized";
            } else if (placementId == null || placementId.isEmpty()) {
                error = UnityAdsLoadError.INVALID_ARGUMENT;
                message = "Empty placement id";
            } else if (!StandInNetwork.isOnline(context)) {
                error = UnityAdsLoadError.NO_FILL;
                message = "No network connection";
            }
            if (error != null) {
                if (listener != null) listener.onUnityAdsFailedToLoad(placementId, error, message);
                return;
            }
            synchronized (sLoaded) {
                sLoaded.add(placementId);
            }
            if (listener != null) listener.onUnityAdsAdLoaded(placementId);
        });
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        final boolean ready;
        synchronized (sLoaded) {
            ready = sLoaded.remove(placementId);
        }
        post(() -> {
            if (sContext == null) {
                if (listener != null) listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_INITIALIZED, "Unity Ads is not initialized");
            } else if (!ready) {
                if (listener != null) listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement is not loaded");
            } else if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                if (listener != null) listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.INVALID_ARGUMENT, "No live activity");
            } else if (listener != null) {
                listener.onUnityAdsShowStart(placementId);
            }
        });
        if (ready) {
            post(() -> {
                if (listener != null && sContext != null && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    // Every finished show ends COMPLETED in this stub, and onUnityAdsShowClick is
                    // never called, unlike Unity Ads, where a skipped ad reports SKIPPED and a tap
                    // reports a click.
                    listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
                }
            });
        }
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public enum UnityAdsInitializationError {
        INTERNAL_ERROR,
        INVALID_ARGUMENT
    }

    public enum UnityAdsLoadError {
        INITIALIZE_FAILED,
        INVALID_ARGUMENT,
        NO_FILL
    }

    public enum UnityAdsShowError {
        NOT_INITIALIZED,
        NOT_READY,
        INVALID_ARGUMENT
    }

    public enum UnityAdsShowCompletionState {
        SKIPPED,
        COMPLETED
    }
}
