/*
 * Lazily created singleton that, once activated, listens to network changes through
 * ConnectivityManager and tells AdsManager each time a network becomes available. activate and
 * inactivate flip an atomic flag with compare-and-set, so repeated or concurrent calls register or
 * unregister the single shared callback at most once per transition. Only onAvailable does any
 * work; every other override just calls super.
 */
package com.belvirex.toolkit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkManager {
    /**
     * Set by activate and cleared by inactivate; compare-and-set keeps register and unregister
     * calls paired. It stays true if the connectivity service is missing or registration throws.
     */
    private final AtomicBoolean mActive = new AtomicBoolean(false);

    private final ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            // Can run several times, for instance once per matching network on older API levels.
            AdsManager.getInstance().onNetworkAvailable();
        }

        @Override
        public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
        }

        @Override
        public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
        }

        @Override
        public void onLosing(@NonNull Network network, int maxMsToLive) {
            super.onLosing(network, maxMsToLive);
        }

        @Override
        public void onLost(@NonNull Network network) {
            super.onLost(network);
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
        }
    };

    /**
     * Holder is initialized on the first call, so the instance is built lazily and exactly once
     * through JVM class initialization.
     */
    public static NetworkManager getInstance() {
        return NetworkManager.Holder.INSTANCE;
    }

    public void activate() {
        try {
            if (mActive.compareAndSet(false, true)) {
                Context context = CurrentActivity.getApplication();
                if (null != context) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (null != connectivityManager) {
                        // From API 24 the callback follows the system default network; older
                        // versions register a request for internet-capable Wi-Fi or cellular
                        // networks instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            connectivityManager.registerDefaultNetworkCallback(mNetworkCallback);
                        } else {
                            NetworkRequest request = new NetworkRequest.Builder()
                                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                                    .build();
                            connectivityManager.registerNetworkCallback(request, mNetworkCallback);
                        }
                    }
                } else {
                    // Nothing was registered, so a later call must try again.
                    mActive.set(false);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unregisters only if activate had set the flag; with no application context the flag is still
     * cleared even though nothing is unregistered.
     */
    public void inactivate() {
        try {
            if (mActive.compareAndSet(true, false)) {
                Context context = CurrentActivity.getApplication();
                if (null != context) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (null != connectivityManager) {
                        connectivityManager.unregisterNetworkCallback(mNetworkCallback);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Private so that getInstance is the only way to reach the shared instance.
     */
    private NetworkManager() {
    }

    private static class Holder {
        static final NetworkManager INSTANCE = new NetworkManager();
    }
}
