// Stand-in for the Bigo Ads SDK: its request checks and main-thread callbacks. A request fails
// before BigoAdSdk.initialize has finished, without a slot id, or without an active Wi-Fi,
// cellular or Ethernet network.
package sg.bigo.ads.api;

import standin.StandInNetwork;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class Requests {
    private static volatile Context sContext = null;

    private Requests() {
    }

    /** Called by BigoAdSdk once start-up has finished. */
    public static void started(Context appContext) {
        sContext = appContext;
    }

    /** Runs the callback later on the main thread, never inside the call that asked. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    static Context context() {
        return sContext;
    }

    /** Null when a request for this slot can be served, otherwise why it fails. */
    static AdError check(String slotId) {
        Context context = sContext;
        if (context == null) return new AdError(AdError.ERROR_CODE_UNINITIALIZED, "SDK not initialized");
        if (slotId == null || slotId.isEmpty()) return new AdError(AdError.ERROR_CODE_INVALID_REQUEST, "Empty slot id");
        if (!StandInNetwork.isOnline(context)) return new AdError(AdError.ERROR_CODE_NETWORK_ERROR, "No network connection");
        return null;
    }

}
