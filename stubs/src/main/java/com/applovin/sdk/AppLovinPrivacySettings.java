// Stand-in for the AppLovin SDK's privacy settings (an ad mediation partner): there is no AppLovin
// network here, so each signal is written to the log under the tag "AppLovinPrivacySettings".
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {
    private static final String TAG = "AppLovinPrivacySettings";

    public static void setDoNotSell(boolean doNotSell, Context context) {
        Log.i(TAG, "setDoNotSell " + doNotSell);
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        Log.i(TAG, "setHasUserConsent " + hasUserConsent);
    }
}
