// Stand-in for the Bigo Ads SDK: start-up. It reports back later on the main thread; requests are
// served only after it has finished with a non-empty app id.
package sg.bigo.ads;

import android.content.Context;

import sg.bigo.ads.api.AdConfig;
import sg.bigo.ads.api.Requests;

public final class BigoAdSdk {
    private BigoAdSdk() {
    }

    public static void initialize(Context context, AdConfig config, InitListener listener) {
        final Context appContext = context.getApplicationContext();
        Requests.post(() -> {
            String appId = config == null ? null : config.getAppId();
            if (appId != null && !appId.isEmpty()) Requests.started(appContext);
            if (listener != null) listener.onInitialized();
        });
    }

    public interface InitListener {
        void onInitialized();
    }
}
