// Stand-in for the Yandex Mobile Ads SDK: its request checks and main-thread callbacks. A request
// fails without an active Wi-Fi, cellular or Ethernet network, or without an ad unit id.
package com.yandex.mobile.ads.common;

import standin.StandInNetwork;

import android.content.Context;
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
        if (!StandInNetwork.isOnline(context)) {
            return new AdRequestError(CODE_NETWORK_ERROR, "No network connection");
        }
        return null;
    }

}
