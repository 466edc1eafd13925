// Stand-in for the Yandex Mobile Ads SDK: the data sent with an impression (the ad unit id).
package com.yandex.mobile.ads.common;

public final class ImpressionData {
    private final String mAdUnitId;

    public ImpressionData(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    @Override
    public String toString() {
        return "ImpressionData(" + mAdUnitId + ")";
    }
}
