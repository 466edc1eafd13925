// Stand-in for the Bigo Ads SDK: start-up settings (the app id).
package sg.bigo.ads.api;

public final class AdConfig {
    private final String mAppId;

    private AdConfig(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }

    public static final class Builder {
        private String mAppId = null;

        public Builder setAppId(String appId) {
            mAppId = appId;
            return this;
        }

        public AdConfig build() {
            return new AdConfig(mAppId);
        }
    }
}
