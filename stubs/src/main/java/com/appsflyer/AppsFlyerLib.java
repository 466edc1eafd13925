// Stand-in for the AppsFlyer SDK: there is no attribution backend here, so it records the dev key
// given to init and whether start ran, and prints each logged event (name and values) on one
// line and keeps it in order.
// For tests: AppsFlyerLib.loggedEvents() returns a copy of the events (each has `name` and
// `values`); getInstance().getDevKey() and isStarted() tell what init and start received.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
    /** One logged event. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }

        @Override
        public String toString() {
            return name + " " + (values != null ? new TreeMap<>(values) : "{}");
        }
    }

    private static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private volatile String mDevKey;
    private volatile boolean mStarted;

    private static class Holder {
        static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    }

    public static AppsFlyerLib getInstance() {
        return Holder.INSTANCE;
    }

    /** The conversion listener is not called here: there is no attribution data. */
    public AppsFlyerLib init(String devKey, Object conversionDataListener, Context context) {
        mDevKey = devKey;
        System.out.println("AppsFlyerLib.init " + devKey);
        return this;
    }

    public void start(Context context) {
        mStarted = true;
        System.out.println("AppsFlyerLib.start");
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Event event = new Event(eventName, eventValues != null ? new HashMap<>(eventValues) : null);
        EVENTS.add(event);
        System.out.println("AppsFlyerLib.logEvent " + event);
    }

    public String getDevKey() {
        return mDevKey;
    }

    public boolean isStarted() {
        return mStarted;
    }

    /** A copy of the events logged so far, in order. */
    public static List<Event> loggedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }
}
