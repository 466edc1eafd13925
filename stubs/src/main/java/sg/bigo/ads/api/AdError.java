// Stand-in for the Bigo Ads SDK: why a load or a shown ad failed.
package sg.bigo.ads.api;

public final class AdError {
    static final int ERROR_CODE_UNINITIALIZED = 1000;
    static final int ERROR_CODE_INVALID_REQUEST = 1001;
    static final int ERROR_CODE_NETWORK_ERROR = 1002;
    static final int ERROR_CODE_AD_EXPIRED = 1004;

    private final int mCode;
    private final String mMessage;

    AdError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public String toString() {
        return "AdError(" + mCode + ", " + mMessage + ")";
    }
}
