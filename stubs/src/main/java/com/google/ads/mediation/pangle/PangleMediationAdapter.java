// Stand-in for the Pangle mediation adapter of Google Mobile Ads (an ad mediation partner): there
// is no Pangle network here, so the privacy signals are written to the log under the tag
// "PangleMediationAdapter".
package com.google.ads.mediation.pangle;

import android.util.Log;

public class PangleMediationAdapter {
    private static final String TAG = "PangleMediationAdapter";

    public static void setGDPRConsent(int gdpr) {
        Log.i(TAG, "setGDPRConsent " + gdpr);
    }

    public static void setDoNotSell(int doNotSell) {
        Log.i(TAG, "setDoNotSell " + doNotSell);
    }
}
