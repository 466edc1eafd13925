// Stand-in for Google Play services' availability check: Play services count as present here.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static class Holder {
        static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    }

    public static GoogleApiAvailability getInstance() {
        return Holder.INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
