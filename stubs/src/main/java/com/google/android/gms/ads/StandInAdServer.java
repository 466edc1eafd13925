// Stand-in for the Google Mobile Ads SDK: the ad server side of the stand-ins (not a class of the
// real SDK). A request is answered later on the main looper. It fails with code 1 (invalid
// request) for an empty or malformed ad unit id, with code 0 when the device has no network (no
// active network with Wi-Fi, cellular or Ethernet transport: the request never leaves the device),
// and with code 2 (network error) on a captive-portal network; otherwise it is filled. Every
// impression pays an estimated 1,000 micros (0.001 USD).
package com.google.android.gms.ads;

import standin.StandInNetwork;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import java.util.regex.Pattern;

public final class StandInAdServer {
    private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d{16}/\\d{10}");
    private static final String DOMAIN = "com.google.android.gms.ads";
    private static final long PAID_VALUE_MICROS = 1000L;

    private StandInAdServer() {
    }

    /** Null when the request would be filled, else the error the request ends with. */
    public static LoadAdError check(Context context, String adUnitId) {
        if (adUnitId == null || !AD_UNIT_ID.matcher(adUnitId).matches()) {
            return new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit id: " + adUnitId, DOMAIN);
        }
        if (!StandInNetwork.isOnline(context)) {
            return new LoadAdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "No network connection", DOMAIN);
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager.getNetworkCapabilities(manager.getActiveNetwork()).hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)) {
            return new LoadAdError(AdRequest.ERROR_CODE_NETWORK_ERROR, "Network error: captive portal", DOMAIN);
        }
        return null;
    }

    public static AdError showError(String message) {
        return new AdError(AdError.ERROR_CODE_AD_REUSED, message, DOMAIN);
    }

    public static AdValue impressionValue() {
        return new AdValue(AdValue.PrecisionType.ESTIMATED, PAID_VALUE_MICROS, "USD");
    }

    /** Runs the task later on the main looper, never inside the call that asked. */
    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
