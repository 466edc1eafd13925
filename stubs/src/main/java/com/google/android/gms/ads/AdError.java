// Stand-in for the Google Mobile Ads SDK: an error with code, message and domain.
package com.google.android.gms.ads;

public class AdError {
    public static final int ERROR_CODE_AD_REUSED = 1;

    private final int mCode;
    private final String mMessage;
    private final String mDomain;

    AdError(int code, String message, String domain) {
        mCode = code;
        mMessage = message;
        mDomain = domain;
    }

    public int getCode() {
        return mCode;
    }

    @Override
    public String toString() {
        return "AdError{code=" + mCode + ", message=" + mMessage + ", domain=" + mDomain + "}";
    }
}
