/*
 * Provides one shared FirebaseAnalytics wrapper for logging events and setting consent.
 * getInstance returns the single instance, and initialize must run before any logging or consent
 * call has an effect. Until initialize succeeds, every other method checks mAnalytics and does
 * nothing. Each SDK call is wrapped in a catch that drops exceptions, so callers never see a
 * failure.
 */
package com.belvirex.toolkit;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.EnumMap;
import java.util.Map;

/**
 * Firebase Analytics를 사용하기 위한 클래스
 * 싱글톤 패턴으로 구현됨
 */
public class FirebaseAnalyticsManager {
    
    // Firebase Analytics 인스턴스
    private volatile FirebaseAnalytics mAnalytics;

    
    /**
     * Holder is loaded on the first call, and JVM class initialization creates the instance
     * exactly once without locking here.
     */
    public static FirebaseAnalyticsManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Firebase Analytics 초기화
     * 
     * @param context 애플리케이션 컨텍스트
     */
    public void initialize(@NonNull Context context) {
        // If getInstance throws, mAnalytics keeps its earlier value, which is null on a first
        // call, so later log calls are skipped. Calling initialize again replaces the reference.
        try {
            // Firebase Analytics 인스턴스 가져오기
            mAnalytics = FirebaseAnalytics.getInstance(context);
        } catch (Exception e) {
        }
    }
    
    /**
     * Event 전송
     * 
     * @param eventName Event 이름
     */
    public void logEvent(@NonNull @Size(min = 1, max = 40) String eventName) {
        if (mAnalytics != null) {
            try {
                mAnalytics.logEvent(eventName, null);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends an event with a single string parameter, for example ("stage_clear", "level", "3")
     * builds a bundle holding only level = "3".
     */
    public void logEventSS(@NonNull @Size(min = 1, max = 40) String eventName, @NonNull String key, @NonNull String value) {
        if (mAnalytics != null) {
            try {
                Bundle params = new Bundle();
                params.putString(key, value);
                mAnalytics.logEvent(eventName, params);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Maps each flag to GRANTED or DENIED for four consent types and sends all four in one
     * setConsent call. For example, (true, false, false, false) grants only analytics storage.
     * Does nothing before initialize.
     */
    public void sendGDPRConsent(boolean bAnalyticsStorage, boolean bAdStorage, boolean bAdUserData, boolean bAdPersonalization) {
        if (mAnalytics != null) {
            try {
                Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consent = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
                consent.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, bAnalyticsStorage ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
                consent.put(FirebaseAnalytics.ConsentType.AD_STORAGE, bAdStorage ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
                consent.put(FirebaseAnalytics.ConsentType.AD_USER_DATA,  bAdUserData ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
                consent.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, bAdPersonalization ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
                mAnalytics.setConsent(consent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Event 전송 (Bundle 파라미터 포함)
     * 
     * @param eventName Event 이름
     * @param params    파라미터 Bundle
     */
    public void logEvent(@NonNull @Size(min = 1, max = 40) String eventName, @Nullable Bundle params) {
        // A null bundle behaves like the single-argument logEvent.
        if (mAnalytics != null) {
            try {
                mAnalytics.logEvent(eventName, params);
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * 싱글톤 Holder 클래스
     */
    private static class Holder {
        /**
         * Created on the first getInstance call and shared for the life of the process.
         */
        static final FirebaseAnalyticsManager INSTANCE = new FirebaseAnalyticsManager();
    }
}
