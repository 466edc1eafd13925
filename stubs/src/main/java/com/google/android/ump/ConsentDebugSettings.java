// Stand-in for the User Messaging Platform (UMP) SDK: debug settings that force a geography on the
// listed test devices (a device's hashed id is the upper-case MD5 of its ANDROID_ID).
package com.google.android.ump;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConsentDebugSettings {
    public @interface DebugGeography {
        /**
         * Only DISABLED and EEA are defined here; the UMP SDK also has DEBUG_GEOGRAPHY_NOT_EEA,
         * value 2.
         */
        int DEBUG_GEOGRAPHY_DISABLED = 0;
        int DEBUG_GEOGRAPHY_EEA = 1;
    }

    private final int mDebugGeography;
    private final boolean mTestDevice;

    private ConsentDebugSettings(int debugGeography, boolean testDevice) {
        mDebugGeography = debugGeography;
        mTestDevice = testDevice;
    }

    /** The forced geography on a listed test device, else DEBUG_GEOGRAPHY_DISABLED. */
    int getForcedGeography() {
        return mTestDevice ? mDebugGeography : DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
    }

    public static class Builder {
        private final Context mContext;
        private final List<String> mTestDeviceHashedIds = new ArrayList<>();
        private int mDebugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setDebugGeography(int debugGeography) {
            mDebugGeography = debugGeography;
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            mTestDeviceHashedIds.add(hashedId);
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(mDebugGeography, mTestDeviceHashedIds.contains(hashedDeviceId(mContext)));
        }

        private static String hashedDeviceId(Context context) {
            try {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes("UTF-8"));
                return String.format("%032X", new BigInteger(1, digest)).toUpperCase(Locale.US);
            } catch (Exception e) {
                return "";
            }
        }
    }
}
