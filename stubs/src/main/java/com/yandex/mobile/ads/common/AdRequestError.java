// Stand-in for the Yandex Mobile Ads SDK: why a load failed.
package com.yandex.mobile.ads.common;

public final class AdRequestError {
    private final int mCode;
    private final String mDescription;

    public AdRequestError(int code, String description) {
        mCode = code;
        mDescription = description;
    }

    @Override
    public String toString() {
        return "AdRequestError(" + mCode + ", " + mDescription + ")";
    }
}
