package com.belvirex.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import blockpuzzle.new1010.jewelgames.puzzlegames.R;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.function.BooleanSupplier;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The global ad backend (any locale but ru-RU), driven through FunctionLibrary as the game calls
 * it. AdsManager initialises once per process: every start calls initializeAD as the game does at
 * launch, and a later start in the same JVM also warmStart, which reinitialises the new
 * activity's controller.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalAdsTest {
	private static boolean sAdsInitialized;
	private ActivityController<AppActivity> controller;

	/** Starts the app as Android does; with initAds, the ads as the game does at launch. */
	static ActivityController<AppActivity> startApp(boolean initAds) {
		ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
		ShadowFunctionLibrary.reset();
		if (initAds) initAds();
		return app;
	}

	static void initAds() {
		FunctionLibrary.initializeAD(false);
		if (sAdsInitialized) FunctionLibrary.warmStart();
		sAdsInitialized = true;
	}

	static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			ShadowFunctionLibrary.idle(20);
		}
		return true;
	}

	static int count(String name) {
		int n = 0;
		for (ShadowFunctionLibrary.Call call : ShadowFunctionLibrary.calls()) {
			if (call.name.equals(name)) n++;
		}
		return n;
	}

	static int bannerHeight() {
		for (ShadowFunctionLibrary.Call call : ShadowFunctionLibrary.calls()) {
			if (call.name.equals("nativeUpdateBannerHeight") && (int) call.args[0] > 0) return (int) call.args[0];
		}
		return 0;
	}

	/** How many analytics events of that name had key set to value (any, for a null key). */
	static int events(String name, String key, String value) {
		int n = 0;
		for (FirebaseAnalytics.Event event : FirebaseAnalytics.loggedEvents()) {
			if (event.name.equals(name) && (key == null || event.params != null && value.equals(event.params.get(key)))) n++;
		}
		return n;
	}

	/** Starts the app and the ads, and waits until both interstitial sources and the rewarded ad are loaded. */
	private void startAndPreload() {
		int normalLoaded = events("f_interstitial_record", "event_2", "req_normal_suc");
		controller = startApp(true);
		assertTrue("preloads", waitFor(() -> FunctionLibrary.isRewardedAdLoaded()
				&& events("f_interstitial_record", "event_2", "req_normal_suc") > normalLoaded
				&& FunctionLibrary.isInterstitialAdLoaded(), 10000));
	}

	@After
	public void stop() {
		if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
	}

	private static AdView findBanner(View view) {
		if (view instanceof AdView) return (AdView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AdView found = findBanner(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void initializeAdBringsBannerAndPreloads() {
		controller = startApp(false);
		assertFalse(FunctionLibrary.isInterstitialAdLoaded());
		assertFalse(FunctionLibrary.isRewardedAdLoaded());
		initAds();
		assertTrue(waitFor(() -> count("nativeOnRewardedAdLoaded") == 1 && FunctionLibrary.isInterstitialAdLoaded(), 10000));
		assertTrue(waitFor(() -> bannerHeight() > 0, 1000));
		assertEquals(bannerHeight(), FunctionLibrary.getBannerHeight());
		assertTrue(FunctionLibrary.isRewardedAdLoaded());
	}

	@Test
	public void showRewardedAdEndsInEarnedReward() {
		startAndPreload();
		FunctionLibrary.showRewardedAd();
		assertFalse("shown ad is no longer loaded", FunctionLibrary.isRewardedAdLoaded());
		// The bidding list tries the native rewarded ad first; it grants the reward on close.
		Button close = controller.get().findViewById(R.id.native_ad_close);
		assertEquals("Claim", close.getText().toString());
		close.performClick();
		assertNotNull(ShadowFunctionLibrary.await("nativeOnEarnedRewarded", 2000));
		assertEquals(0, count("nativeOnGiveUpRewarded"));
	}

	@Test
	public void nativeAdShowsItsLayoutAndCloseEndsTheShow() {
		startAndPreload();
		FunctionLibrary.showInterstitialAd();
		AppActivity activity = controller.get();
		// Unpriced native goes first; its layout covers the game with the ad's assets.
		TextView headline = activity.findViewById(R.id.native_ad_headline);
		assertNotNull(headline);
		assertFalse(headline.getText().toString().isEmpty());
		assertFalse(((TextView) activity.findViewById(R.id.native_ad_body)).getText().toString().isEmpty());
		assertNotNull(((ImageView) activity.findViewById(R.id.native_ad_icon)).getDrawable());
		assertFalse(((Button) activity.findViewById(R.id.native_ad_call_to_action)).getText().toString().isEmpty());
		Button close = activity.findViewById(R.id.native_ad_close);
		assertEquals("Close", close.getText().toString());
		ShadowFunctionLibrary.idle(200);
		assertEquals(0, count("nativeOnInterstitialAdClosed"));
		close.performClick();
		assertNull(activity.findViewById(R.id.native_ad_close));
		assertNotNull(ShadowFunctionLibrary.await("nativeOnInterstitialAdClosed", 2000));
	}

	@Test
	public void showInterstitialAdEndsInClosedAlsoWhenNothingLoaded() {
		controller = startApp(false);
		FunctionLibrary.showInterstitialAd();
		assertTrue(waitFor(() -> count("nativeOnInterstitialAdClosed") == 1, 2000));
		controller.pause().stop().destroy();

		startAndPreload();
		FunctionLibrary.showInterstitialAd();
		controller.get().findViewById(R.id.native_ad_close).performClick();
		assertTrue(waitFor(() -> count("nativeOnInterstitialAdClosed") == 1, 2000));
		// The normal interstitial is still loaded and shows itself to the end.
		assertTrue(FunctionLibrary.isInterstitialAdLoaded());
		FunctionLibrary.showInterstitialAd();
		assertTrue(waitFor(() -> count("nativeOnInterstitialAdClosed") == 2, 2000));
	}

	@Test
	public void setBannerVisibleAndRemoveBanner() {
		controller = startApp(true);
		assertTrue(waitFor(() -> bannerHeight() > 0, 5000));
		View decor = controller.get().getWindow().getDecorView();
		AdView banner = findBanner(decor);
		assertEquals(View.VISIBLE, banner.getVisibility());
		FunctionLibrary.setBannerVisible(false);
		assertTrue(waitFor(() -> banner.getVisibility() == View.GONE, 1000));
		FunctionLibrary.setBannerVisible(true);
		assertTrue(waitFor(() -> banner.getVisibility() == View.VISIBLE, 1000));
		FunctionLibrary.removeBanner();
		assertTrue(waitFor(() -> findBanner(decor) == null, 1000));
		assertEquals(0, FunctionLibrary.getBannerHeight());
	}

	@Test
	public void warmStartDeliversCloseOfDestroyedAd() {
		startAndPreload();
		FunctionLibrary.showInterstitialAd();
		assertNotNull(controller.get().findViewById(R.id.native_ad_close));
		// The activity goes away while the ad is on screen: the ad never reports its close.
		controller.pause().stop().destroy();
		ShadowFunctionLibrary.idle(300);
		assertEquals(0, count("nativeOnInterstitialAdClosed"));

		controller = startApp(true);
		assertNotNull(ShadowFunctionLibrary.await("nativeOnInterstitialAdClosed", 2000));
		ShadowFunctionLibrary.idle(300);
		assertEquals(1, count("nativeOnInterstitialAdClosed"));
	}
}
