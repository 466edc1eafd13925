// Stand-in for the MyTarget (VK Ads) SDK: its request checks and main-thread callbacks. A request
// fails before initSdk has finished, without a slot id, or without an active Wi-Fi, cellular or
// Ethernet network.
package com.my.target.common;

import standin.StandInNetwork;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import com.my.target.common.models.IAdLoadingError;

public final class Requests {
    private Requests() {
    }

    /** Runs the callback later on the main thread, never inside the call that asked. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** Null when a request for this slot can be served, otherwise why it fails. */
    public static IAdLoadingError check(Context context, int slotId) {
        if (!MyTargetManager.isSdkInitialized()) return () -> "SDK not initialized";
        if (slotId <= 0) return () -> "Invalid slot id " + slotId;
        if (!StandInNetwork.isOnline(context)) return () -> "No network connection";
        return null;
    }

}
