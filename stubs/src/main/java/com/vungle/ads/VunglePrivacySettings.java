// Stand-in for the Vungle (Liftoff) SDK's privacy class (an ad mediation partner): there is no
// Vungle network here, so the signals are written to the log under the tag "Vungle".
package com.vungle.ads;

import android.util.Log;

public class VunglePrivacySettings {
    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) {
        Log.i("Vungle", "setGDPRStatus " + optIn);
    }

    public static void setCCPAStatus(boolean optIn) {
        Log.i("Vungle", "setCCPAStatus " + optIn);
    }
}
