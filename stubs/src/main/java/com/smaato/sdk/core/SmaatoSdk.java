// Stand-in for the Smaato SDK (an ad mediation partner): there is no Smaato network here, so init
// writes its publisher id and settings to the log under the tag "SmaatoSdk".
package com.smaato.sdk.core;

import android.app.Application;
import android.util.Log;

public class SmaatoSdk {
    public static void init(Application application, Config config, String publisherId) {
        Log.i("SmaatoSdk", "init " + publisherId + " " + config);
    }
}
