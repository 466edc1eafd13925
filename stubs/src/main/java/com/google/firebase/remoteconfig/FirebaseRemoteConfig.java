// Stand-in for Firebase Remote Config. There is no Remote Config server here, so the values are
// the defaults read from the app's XML resource (<defaultsMap><entry><key/><value/></entry>...),
// found through the current application; a fetch succeeds when the device is online (or when the
// last one is younger than the minimum fetch interval) and activates nothing new. The typed
// getters convert strings as Remote Config does and give its static defaults (false, 0, 0, "")
// for unknown keys or values that do not convert.
package com.google.firebase.remoteconfig;

import standin.StandInNetwork;

import android.app.Application;
import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;
    public static final double DEFAULT_VALUE_FOR_DOUBLE = 0;
    public static final long DEFAULT_VALUE_FOR_LONG = 0;
    public static final String DEFAULT_VALUE_FOR_STRING = "";

    private volatile Map<String, String> mDefaults = Collections.emptyMap();
    private volatile FirebaseRemoteConfigSettings mSettings = new FirebaseRemoteConfigSettings.Builder().build();
    /** Wall-clock time of the last successful fetch, 0 before the first. */
    private volatile long mLastFetchMillis = 0;

    private static class Holder {
        static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    }

    public static FirebaseRemoteConfig getInstance() {
        return Holder.INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        mSettings = settings;
        return Tasks.forResult(null);
    }

    /** Replaces the defaults with the entries of the given XML resource. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        try {
            Application app = currentApplication();
            if (app == null) {
                throw new IllegalStateException("No application to read the defaults from");
            }
            mDefaults = Collections.unmodifiableMap(readDefaults(app, resourceId));
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** Replaces the defaults with the given values, each kept as its string form. */
    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        mDefaults = Collections.unmodifiableMap(values);
        return Tasks.forResult(null);
    }

    /** The result tells whether activation changed any value: never here, so false. */
    public Task<Boolean> fetchAndActivate() {
        long now = System.currentTimeMillis();
        long last = mLastFetchMillis;
        if (last > 0 && now - last < mSettings.getMinimumFetchIntervalInSeconds() * 1000L) {
            return Tasks.forResult(false);
        }
        Application app = currentApplication();
        if (app == null || !StandInNetwork.isOnline(app)) {
            return Tasks.forException(new IOException("Remote Config fetch failed: no network"));
        }
        mLastFetchMillis = now;
        return Tasks.forResult(false);
    }

    public boolean getBoolean(String key) {
        String value = mDefaults.get(key);
        if (value == null) return DEFAULT_VALUE_FOR_BOOLEAN;
        switch (value.toLowerCase(Locale.ROOT)) {
            case "1": case "true": case "t": case "yes": case "y": case "on":
                return true;
            case "0": case "false": case "f": case "no": case "n": case "off": case "":
                return false;
            default:
                return DEFAULT_VALUE_FOR_BOOLEAN;
        }
    }

    public double getDouble(String key) {
        String value = mDefaults.get(key);
        if (value == null) return DEFAULT_VALUE_FOR_DOUBLE;
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return DEFAULT_VALUE_FOR_DOUBLE;
        }
    }

    public long getLong(String key) {
        String value = mDefaults.get(key);
        if (value == null) return DEFAULT_VALUE_FOR_LONG;
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return DEFAULT_VALUE_FOR_LONG;
        }
    }

    public String getString(String key) {
        String value = mDefaults.get(key);
        return value != null ? value : DEFAULT_VALUE_FOR_STRING;
    }

    private static Map<String, String> readDefaults(Context context, int resourceId) throws Exception {
        Map<String, String> defaults = new HashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText().trim();
                    else if ("value".equals(tag)) value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        defaults.put(key, value != null ? value : "");
                    }
                    tag = null;
                }
            }
        }
        return defaults;
    }

    /** The running application, found the same way on a device and under Robolectric. */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

}
