// Stand-in for the Vungle (Liftoff) SDK's privacy class, under the name the code uses (an ad
// mediation partner): there is no Vungle network here, so the signals are written to the log under
// the tag "Vungle".
package com.vungle.ads;

import android.util.Log;

public class Q_2 {
    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) {
        Log.i("Vungle", "setGDPRStatus " + optIn);
    }

    public static void setCCPAStatus(boolean optIn) {
        Log.i("Vungle", "setCCPAStatus " + optIn);
    }
}
