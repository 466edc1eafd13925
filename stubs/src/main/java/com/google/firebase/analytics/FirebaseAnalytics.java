// Stand-in for Firebase Analytics: there is no analytics backend here, so each logged event (name
// and a copy of its parameters) is printed on one line and kept in order, and the last consent
// given is kept.
// For tests: FirebaseAnalytics.loggedEvents() returns a copy of the events kept so far (each has
// `name` and `params`, a Bundle or null), and FirebaseAnalytics.consent() the last consent map.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public final class FirebaseAnalytics {
    public enum ConsentType { ANALYTICS_STORAGE, AD_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    public enum ConsentStatus { GRANTED, DENIED }

    /** One logged event. */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(String.valueOf(name));
            if (params != null) {
                for (String key : new TreeSet<>(params.keySet())) {
                    sb.append(' ').append(key).append('=').append(params.get(key));
                }
            }
            return sb.toString();
        }
    }

    private static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<>());
    private static final Map<ConsentType, ConsentStatus> CONSENT = Collections.synchronizedMap(new EnumMap<>(ConsentType.class));

    private static class Holder {
        static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    }

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return Holder.INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Event event = new Event(name, params != null ? new Bundle(params) : null);
        EVENTS.add(event);
        System.out.println("FirebaseAnalytics.logEvent " + event);
    }

    /** Types left out of the map keep their earlier status. */
    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        CONSENT.putAll(consentSettings);
        System.out.println("FirebaseAnalytics.setConsent " + consentSettings);
    }

    /** A copy of the events logged so far, in order. */
    public static List<Event> loggedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    /** A copy of the consent given so far. */
    public static Map<ConsentType, ConsentStatus> consent() {
        synchronized (CONSENT) {
            return new EnumMap<>(CONSENT);
        }
    }
}
