// Stand-in for the Mintegral (MBridge) SDK (an ad mediation partner): there is no Mintegral network
// here, so the privacy signals are written to the log under the tag "MBridgeSDK".
package com.mbridge.msdk;

import android.content.Context;
import android.util.Log;

public class MBridgeSDK {
    private static final String TAG = "MBridgeSDK";

    public void setConsentStatus(Context context, int consentStatus) {
        Log.i(TAG, "setConsentStatus " + consentStatus);
    }

    public void setDoNotTrackStatus(boolean doNotTrack) {
        Log.i(TAG, "setDoNotTrackStatus " + doNotTrack);
    }
}
