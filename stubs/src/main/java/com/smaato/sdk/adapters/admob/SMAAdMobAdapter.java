// Stand-in for Smaato's Google Mobile Ads adapter: onDestroy is written to the log under the tag
// "SMAAdMobAdapter".
package com.smaato.sdk.adapters.admob;

import android.util.Log;

public class SMAAdMobAdapter {
    public static void onDestroy() {
        Log.i("SMAAdMobAdapter", "onDestroy");
    }
}
