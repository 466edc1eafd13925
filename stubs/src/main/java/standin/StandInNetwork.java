// Shared by the stand-ins under stubs/ (not an SDK class): whether a request could reach its
// service, i.e. the active network runs over Wi-Fi, cellular or Ethernet.
package standin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

public final class StandInNetwork {
    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities caps = manager != null ? manager.getNetworkCapabilities(manager.getActiveNetwork()) : null;
            return caps != null && (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
        } catch (RuntimeException e) {
            return false;
        }
    }
}
