// Stand-in for the Google Mobile Ads SDK: the value an ad earned with one paid event.
package com.google.android.gms.ads;

public final class AdValue {
    public @interface PrecisionType {
        int ESTIMATED = 1;
    }

    private final int mPrecisionType;
    private final long mValueMicros;
    private final String mCurrencyCode;

    AdValue(int precisionType, long valueMicros, String currencyCode) {
        mPrecisionType = precisionType;
        mValueMicros = valueMicros;
        mCurrencyCode = currencyCode;
    }

    public int getPrecisionType() {
        return mPrecisionType;
    }

    public long getValueMicros() {
        return mValueMicros;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }
}
