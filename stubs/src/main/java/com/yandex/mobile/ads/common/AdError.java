// Stand-in for the Yandex Mobile Ads SDK: why a loaded ad could not be shown.
package com.yandex.mobile.ads.common;

public final class AdError {
    private final String mDescription;

    public AdError(String description) {
        mDescription = description;
    }

    @Override
    public String toString() {
        return "AdError(" + mDescription + ")";
    }
}
