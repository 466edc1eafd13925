/*
 * Checks FunctionLibrary's remote config and analytics wrappers inside a Robolectric-built
 * AppActivity, whose start-up sets up the static remote config object the getters read. Tests call
 * the static FunctionLibrary methods, force the network through the active network's capabilities,
 * and inspect what the analytics classes logged or which native calls ShadowFunctionLibrary
 * recorded. State swapped on the static config is restored in finally blocks, since it outlives
 * each test.
 */
package com.belvirex.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;

import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import blockpuzzle.new1010.jewelgames.puzzlegames.R;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigAnalyticsTest {
	private AppActivity activity;

	@Before
	public void start() {
		// Cleared before the build so only this test's calls are recorded.
		ShadowFunctionLibrary.reset();
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	// Online through Wi-Fi, or an active network with no transport at all.
	private static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
		if (online) shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		// Replaces the active network's capabilities; with no transport the code under test sees
		// it as offline.
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
	}

	@Test
	public void startReadsTheXmlDefaults() {
		// The same key reads as 30 through the int form and 30.0 through the double form.
		assertTrue(FunctionLibrary.getRemoteBool("native_rewarded_enabled"));
		assertEquals(30, FunctionLibrary.getRemoteInt("ru_banner_auto_refresh_sec"));
		assertEquals(30.0, FunctionLibrary.getRemoteDouble("ru_banner_auto_refresh_sec"), 0);
		assertEquals(activity.getString(R.string.admob_default_native_rewarded_id), FunctionLibrary.getRemoteString("native_rewarded_id"));
		// A key absent from the defaults gives each type's zero value: false, 0, 0.0 and the empty
		// string.
		assertFalse(FunctionLibrary.getRemoteBool("no_such_key"));
		assertEquals(0, FunctionLibrary.getRemoteInt("no_such_key"));
		assertEquals(0.0, FunctionLibrary.getRemoteDouble("no_such_key"), 0);
		assertEquals("", FunctionLibrary.getRemoteString("no_such_key"));
	}

	@Test
	public void fetchRemoteConfigNeedsTheNetworkOnce() {
		setOnline(false);
		FunctionLibrary.fetchRemoteConfig();
		ShadowFunctionLibrary.idle(100);
		assertFalse(FunctionLibrary.getIsRemoteConfigFetched());

		// The failed offline attempt does not stop a later call from fetching.
		setOnline(true);
		FunctionLibrary.fetchRemoteConfig();
		ShadowFunctionLibrary.idle(100);
		assertTrue(FunctionLibrary.getIsRemoteConfigFetched());
	}

	@Test
	public void eventsReachAnalyticsAndNullNamesAreDropped() {
		FunctionLibrary.logEvent("level_start");
		FunctionLibrary.logEventSS("level_end", "score", "120");
		// A null event name, or a null parameter value, keeps the whole event out of Firebase.
		FunctionLibrary.logEvent(null);
		FunctionLibrary.logEventSS("dropped_event", "score", null);
		FunctionLibrary.trackAFEvent("af_level_achieved");
		FunctionLibrary.trackAFRevenue(1.99, "shop", "gems_100", "USD");

		Map<String, Bundle> firebase = new HashMap<>();
		for (FirebaseAnalytics.Event event : FirebaseAnalytics.loggedEvents()) {
			assertNotNull(event.name);
			firebase.put(event.name, event.params);
		}
		assertTrue(firebase.containsKey("level_start"));
		assertEquals("120", firebase.get("level_end").getString("score"));
		assertFalse(firebase.containsKey("dropped_event"));

		Map<String, Map<String, Object>> appsFlyer = new HashMap<>();
		for (AppsFlyerLib.Event event : AppsFlyerLib.loggedEvents()) {
			appsFlyer.put(event.name, event.values);
		}
		assertTrue(appsFlyer.get("af_level_achieved").isEmpty());
		// The four trackAFRevenue arguments map in order to af_revenue, af_content_type,
		// af_content_id and af_currency; the Object overload of assertEquals needs a Double 1.99.
		Map<String, Object> purchase = appsFlyer.get(AFInAppEventType.PURCHASE);
		assertEquals(1.99, purchase.get("af_revenue"));
		assertEquals("shop", purchase.get("af_content_type"));
		assertEquals("gems_100", purchase.get("af_content_id"));
		assertEquals("USD", purchase.get("af_currency"));
	}

	@Test
	public void launchGooglePlayRunsTheReviewAndReportsAFailedRequest() {
		setOnline(false);
		FunctionLibrary.launchGooglePlay();
		assertNotNull(ShadowFunctionLibrary.await("nativeOnPlayCoreReviveFaild", 5000));

		// Clears recorded calls so the second await sees only the online launch.
		ShadowFunctionLibrary.reset();
		setOnline(true);
		FunctionLibrary.launchGooglePlay();
		assertNotNull(ShadowFunctionLibrary.await("nativeOnPlayCoreReviveSuccessFinish", 5000));
	}

	@Test
	public void initializeTaskStartsPlayGamesAndAppsFlyer() {
		// Polls for at most 250 × 20 ms, about 5 s, since the start-up task finishes after setup
		// returns.
		for (int i = 0; i < 250 && !AppsFlyerLib.getInstance().isStarted(); i++) {
			ShadowFunctionLibrary.idle(20);
		}
		assertTrue(PlayGamesSdk.isInitialized());
		assertTrue(AppsFlyerLib.getInstance().isStarted());
		assertEquals("YOUR_APPSFLYER_DEV_KEY", AppsFlyerLib.getInstance().getDevKey());
	}

	@Test
	public void getRemoteIntNarrowsTheLongToItsLow32Bits() {
		FirebaseRemoteConfig config = FunctionLibrary.m_firebaseRemoteConfig;
		Map<String, Object> defaults = new HashMap<>();
		defaults.put("big", 3000000000L);
		config.setDefaultsAsync(defaults);
		try {
			// 3000000000 is above Integer.MAX_VALUE; keeping its low 32 bits gives 3000000000 −
			// 4294967296 = −1294967296, and the default 7 is ignored because the key exists.
			assertEquals(-1294967296, FunctionLibrary.getRemoteInt("big"));
			assertEquals(-1294967296, FunctionLibrary.getRemoteInt("big", 7));
		} finally {
			// A map passed to setDefaultsAsync replaces the XML defaults, so they are put back.
			config.setDefaultsAsync(R.xml.remote_config_defaults);
		}
	}

	@Test
	public void defaultValueFormsUseTheDefaultOnlyBeforeInit() {
		// While the config exists the default argument is ignored, even for a missing key.
		assertFalse(FunctionLibrary.getRemoteBool("no_such_key", true));
		assertEquals(0, FunctionLibrary.getRemoteInt("no_such_key", 7));
		assertEquals("", FunctionLibrary.getRemoteString("no_such_key", "fallback"));
		assertEquals(30, FunctionLibrary.getRemoteInt("ru_banner_auto_refresh_sec", 7));

		FirebaseRemoteConfig config = FunctionLibrary.m_firebaseRemoteConfig;
		// With the static config cleared, every form returns its default argument.
		FunctionLibrary.m_firebaseRemoteConfig = null;
		try {
			assertTrue(FunctionLibrary.getRemoteBool("native_rewarded_enabled", true));
			assertFalse(FunctionLibrary.getRemoteBool("native_rewarded_enabled", false));
			assertEquals(7, FunctionLibrary.getRemoteInt("ru_banner_auto_refresh_sec", 7));
			assertEquals("fallback", FunctionLibrary.getRemoteString("native_rewarded_id", "fallback"));
		} finally {
			FunctionLibrary.m_firebaseRemoteConfig = config;
		}
	}
}
