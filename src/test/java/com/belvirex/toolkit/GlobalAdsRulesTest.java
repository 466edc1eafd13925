/*
 * Robolectric tests of the rules under the global ad code: bidding order, revenue thresholds, load
 * retries with and without a network, and consent forwarding to ad partners. They drive the app
 * through GlobalAdsTest's helpers (startApp, initAds, waitFor, events) and
 * ShadowFunctionLibrary.idle. Tests that start the activity keep its controller in a field so the
 * @After method can tear it down. Revenue checks flush the DB thread before counting analytics
 * events. Network checks replace the shadow ConnectivityManager's capabilities or default-network
 * state and watch its registered callbacks.
 */
package com.belvirex.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;

import com.belvirex.toolkit.model.BiddingItem;
import com.belvirex.toolkit.model.BiddingItemType;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The rules global ads rest on: bidding order, retry and back-off, waiting for the
 * network, consent signals and the ad-revenue threshold.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalAdsRulesTest {
	/**
	 * Set only by tests that start the app; the bidding test leaves it null.
	 */
	private ActivityController<AppActivity> controller;

	@After
	public void stop() {
		// Only an activity that exists and is not yet destroyed is driven through pause, stop and
		// destroy.
		if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
	}

	/**
	 * Reads from the running activity, so the controller must be set first.
	 */
	private ConnectivityManager connectivity() {
		return (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Joins every message logged under the tag, each followed by ';', so a test can search all of
	 * them with one contains; messages "a" and "b" give "a;b;".
	 */
	private static String logs(String tag) {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) sb.append(item.msg).append(';');
		return sb.toString();
	}

	/**
	 * Counts every logged revenue event so far, so tests compare against a count taken before they
	 * act rather than against zero.
	 */
	private static int revenueEvents() {
		int n = 0;
		for (FirebaseAnalytics.Event event : FirebaseAnalytics.loggedEvents()) {
			if (event.name.equals(RecordRevenueTask.EVENT_NAME)) n++;
		}
		return n;
	}

	/** Waits until the tasks queued so far on the DB thread have run. */
	private static void flushDbThread() throws InterruptedException {
		CountDownLatch latch = new CountDownLatch(1);
		// The countdown is queued behind the tasks already waiting; the assertion fails the test
		// if they have not all run within 5 s.
		GlobalExecutor.runOnDBThread(latch::countDown);
		assertTrue(latch.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void biddingPutsHigherPriceFirstAndKeepsTiesInOrder() {
		BiddingItem a = new BiddingItem(BiddingItemType.NATIVE);
		BiddingItem b = new BiddingItem(BiddingItemType.NORMAL);
		BiddingItem c = new BiddingItem(BiddingItemType.NORMAL);
		List<BiddingItem> list = new ArrayList<>(Arrays.asList(a, b, c));
		// No prices set: the order stays a, b, c.
		Collections.sort(list);
		assertEquals(Arrays.asList(a, b, c), list);
		b.setPrice(0.002);
		c.setPrice(0.002);
		a.setPrice(0.001);
		// b and c tie at 0.002 and keep their order ahead of a at 0.001, giving b, c, a.
		Collections.sort(list);
		assertEquals(Arrays.asList(b, c, a), list);
		c.setPrice(0.003);
		// c now outbids b, giving c, b, a.
		Collections.sort(list);
		assertEquals(Arrays.asList(c, b, a), list);
	}

	@Test
	public void revenueIsLoggedOnceTheTotalReachesACent() throws InterruptedException {
		controller = GlobalAdsTest.startApp(false);
		// Flushed first so events from tasks queued at start-up are already in the baseline.
		flushDbThread();
		int before = revenueEvents();
		// A total left from an earlier run is dropped by the reset.
		new RecordRevenueTask().execute(0.009);
		new ResetTaichiTask().execute();
		new RecordRevenueTask().execute(0.004);
		new RecordRevenueTask().execute(0.004);
		// After the reset the total is 0.004 + 0.004 = 0.008, below a cent, so no event yet.
		flushDbThread();
		assertEquals(before, revenueEvents());
		new RecordRevenueTask().execute(0.004);
		flushDbThread();
		// The third amount brings the total to 0.012, at least 0.01, so one event is logged.
		assertEquals(before + 1, revenueEvents());
		FirebaseAnalytics.Event event = FirebaseAnalytics.loggedEvents().get(FirebaseAnalytics.loggedEvents().size() - 1);
		Bundle params = event.params;
		// The event carries the whole accumulated total, not the last amount.
		assertEquals(0.012, params.getDouble("value"), 1e-9);
		assertEquals("USD", params.getString("currency"));
		// The total starts again after the event.
		new RecordRevenueTask().execute(0.004);
		flushDbThread();
		assertEquals(before + 1, revenueEvents());
	}

	@Test
	public void failedLoadsBackOffWithoutWaitingForTheNetwork() {
		controller = GlobalAdsTest.startApp(false);
		// A captive portal: connected, but requests never reach the ad server (error code 2).
		NetworkCapabilities portal = ShadowNetworkCapabilities.newInstance();
		shadowOf(portal).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		shadowOf(portal).addCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
		// The portal capabilities are applied to the active network.
		shadowOf(connectivity()).setNetworkCapabilities(connectivity().getActiveNetwork(), portal);
		int before = GlobalAdsTest.events("f_interstitial_record", "event_1", "req_normal");
		GlobalAdsTest.initAds();
		assertTrue(GlobalAdsTest.waitFor(() -> GlobalAdsTest.events("f_interstitial_record", "event_1", "req_normal") == before + 1, 8000));
		// Timed once the first request is seen, which is no earlier than the request itself.
		long first = System.currentTimeMillis();
		assertTrue(GlobalAdsTest.waitFor(() -> GlobalAdsTest.events("f_interstitial_record", "event_1", "req_normal") == before + 2, 8000));
		// The first retry waits 2^2 s.
		assertTrue(System.currentTimeMillis() - first > 3500);
		assertFalse(FunctionLibrary.isInterstitialAdLoaded());
		assertFalse(FunctionLibrary.isRewardedAdLoaded());
		// No callback shows that the loads never waited for the network.
		assertTrue(shadowOf(connectivity()).getNetworkCallbacks().isEmpty());
	}

	@Test
	public void withoutNetworkLoadsWaitForItAndResumeWhenItReturns() {
		// Before any activity there is nothing to register with; a later call still registers.
		NetworkManager.getInstance().activate();
		controller = GlobalAdsTest.startApp(false);
		// With the default network inactive, isNetworkAvailable reports false.
		shadowOf(connectivity()).setDefaultNetworkActive(false);
		assertFalse(FunctionLibrary.isNetworkAvailable());
		int before = GlobalAdsTest.events("f_interstitial_record", "event_1", "req_normal");
		GlobalAdsTest.initAds();
		assertTrue(GlobalAdsTest.waitFor(() -> GlobalAdsTest.events("f_interstitial_record", "event_1", "req_normal") == before + 1, 8000));
		// The failed load registers a network callback to wait on.
		assertTrue(GlobalAdsTest.waitFor(() -> !shadowOf(connectivity()).getNetworkCallbacks().isEmpty(), 2000));
		// No back-off retry while waiting (the first would come after 4 s).
		ShadowFunctionLibrary.idle(5000);
		// Still one request: the wait replaces the timed retry.
		assertEquals(before + 1, GlobalAdsTest.events("f_interstitial_record", "event_1", "req_normal"));
		assertFalse(FunctionLibrary.isInterstitialAdLoaded());

		shadowOf(connectivity()).setDefaultNetworkActive(true);
		// Restores the network and delivers onAvailable to each registered callback directly.
		for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity()).getNetworkCallbacks()) {
			callback.onAvailable(connectivity().getActiveNetwork());
		}
		assertTrue(GlobalAdsTest.waitFor(FunctionLibrary::isInterstitialAdLoaded, 5000));
		// Once the ad loads, the callback is unregistered again.
		assertTrue(GlobalAdsTest.waitFor(() -> shadowOf(connectivity()).getNetworkCallbacks().isEmpty(), 2000));
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void consentInTheEeaIsForwardedToThePartners() {
		controller = GlobalAdsTest.startApp(true);
		assertTrue(GlobalAdsTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		// The ads wait for the user's answer.
		ShadowFunctionLibrary.idle(1500);
		assertFalse(AdsManager.getInstance().isSdkInitializeCompleted());
		AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The positive button grants consent.
		form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(GlobalAdsTest.waitFor(() -> AdsManager.getInstance().isSdkInitializeCompleted(), 5000));
		assertTrue(logs("IronSource").contains("setConsent true"));
		assertTrue(logs("PangleMediationAdapter").contains("setGDPRConsent 1"));
		assertTrue(logs("Vungle").contains("setGDPRStatus true"));
		assertTrue(logs("MBridgeSDK").contains("setConsentStatus 1"));
		assertTrue(logs("UnityMetaData").contains("gdpr.consent=true"));
		assertEquals(FirebaseAnalytics.ConsentStatus.GRANTED, FirebaseAnalytics.consent().get(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION));
		assertEquals(1, GlobalAdsTest.events("GDPR_GRANTED", null, null));
		// Do-not-sell is sent only outside the EEA.
		assertFalse(logs("AppLovinPrivacySettings").contains("setDoNotSell"));

		// The privacy options form changes the answer, and the partners hear of it.
		assertTrue(FunctionLibrary.isPrivacyOptionsRequired());
		// Cleared so the next lookup sees only the privacy options form.
		ShadowAlertDialog.reset();
		FunctionLibrary.showPrivacyOptionsForm();
		assertTrue(GlobalAdsTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(GlobalAdsTest.waitFor(() -> logs("IronSource").contains("setConsent false"), 3000));
		assertTrue(logs("PangleMediationAdapter").contains("setGDPRConsent 0"));
		// Firebase follows purpose 1 of the refused answer.
		assertTrue(GlobalAdsTest.waitFor(() -> GlobalAdsTest.events("GDPR_DENIED", null, null) == 1, 2000));
		assertEquals(FirebaseAnalytics.ConsentStatus.DENIED, FirebaseAnalytics.consent().get(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION));
	}

	@Test
	public void outsideTheEeaThePartnersGetDoNotSell() {
		controller = GlobalAdsTest.startApp(true);
		assertTrue(GlobalAdsTest.waitFor(() -> AdsManager.getInstance().isSdkInitializeCompleted(), 5000));
		assertTrue(logs("AppLovinPrivacySettings").contains("setDoNotSell true"));
		assertTrue(logs("IronSource").contains("setMetaData do_not_sell=true"));
		assertTrue(logs("PangleMediationAdapter").contains("setDoNotSell 1"));
		assertTrue(logs("Vungle").contains("setCCPAStatus false"));
		assertTrue(logs("UnityMetaData").contains("privacy.consent=false"));
		assertFalse(logs("IronSource").contains("setConsent"));
		assertFalse(FunctionLibrary.isPrivacyOptionsRequired());
		assertTrue(logs("MBridgeSDK").contains("setDoNotTrackStatus true"));
	}
}
