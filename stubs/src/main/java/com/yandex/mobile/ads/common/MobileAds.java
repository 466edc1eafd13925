// Stand-in for the Yandex Mobile Ads SDK: start-up, which reports completion later on the main
// thread.
package com.yandex.mobile.ads.common;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, InitializationListener listener) {
        Requests.post(() -> {
            if (listener != null) listener.onInitializationCompleted();
        });
    }
}
