// Stand-in for the MyTarget (VK Ads) SDK: start-up. The SDK counts as initialized once the main
// thread has run the start posted by initSdk.
package com.my.target.common;

import android.content.Context;

public final class MyTargetManager {
    private static volatile boolean sInitialized = false;

    private MyTargetManager() {
    }

    public static void initSdk(Context context) {
        Requests.post(() -> sInitialized = true);
    }

    public static boolean isSdkInitialized() {
        return sInitialized;
    }
}
