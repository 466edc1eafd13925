// Stand-in for the Play Games SDK's entry point: initialize only records that it ran.
// isInitialized() tells the other Play Games stand-ins and tests whether it did.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private static volatile boolean sInitialized;

    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        sInitialized = true;
        System.out.println("PlayGamesSdk.initialize");
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
