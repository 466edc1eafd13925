// Stand-in for the Yandex Mobile Ads SDK: its request checks and main-thread callbacks. A request
// fails without an active Wi-Fi, cellular or Ethernet network, or without an ad unit id.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

public final class Requests {
    public static final int CODE_INVALID_REQUEST = 1;
    public static final int CODE_NETWORK_ERROR = 3;

    private Requests() {
    }

    /** Runs the callback later on the main thread, never inside the call that asked. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** Null when a request for this unit can be served, otherwise why it fails. */
    public static AdRequestError check(Context context, String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            return new AdRequestError(CODE_INVALID_REQUEST, "Empty ad unit id");
        }
        if (!isOnline(context)) {
            return new AdRequestError(CODE_NETWORK_ERROR, "No network connection");
        }
        return null;
    }

    private static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        NetworkCapabilities caps = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return caps != null && (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
    }
}
