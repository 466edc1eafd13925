/*
 * Runs AppActivity under the ru-RU locale and checks banner, interstitial and rewarded ads end to
 * end by watching the native callbacks that ShadowFunctionLibrary records and the helper's banner
 * container. Each test starts online with a fresh call log, builds the activity, then calls
 * startAds; waitFor and count poll that log while idling 20 ms at a time. RewardedAd's early-close
 * switch is static, so it is cleared both before and after every test, and the network is switched
 * through the active network's capabilities.
 */
package com.belvirex.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.my.target.ads.MyTargetView;
import com.my.target.common.MyTargetManager;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.rewarded.RewardedAd;

import java.util.function.BooleanSupplier;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The Russian ad backend, driven through FunctionLibrary as the game calls it. Every test waits
 * for the start-up chain to finish, so the shared RussianAdInitializer is never left half-way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru-rRU")
public class RussianAdsTest {
	private ActivityController<AppActivity> controller;
	private AppActivity activity;

	@Before
	public void start() {
		ShadowFunctionLibrary.reset();
		RewardedAd.setClosedEarlyForTest(false);
		// Online before the build, so the activity starts with a network.
		setNetwork(true);
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void stop() {
		RewardedAd.setClosedEarlyForTest(false);
		// A test that destroyed the activity itself is not torn down a second time.
		if (!activity.isDestroyed()) controller.pause().stop().destroy();
	}

	@Test
	public void initializeAdRunsTheChainUpToTheHelper() {
		assertTrue(FunctionLibrary.isRussian());
		RussianAdHelper helper = startAds(activity);
		assertTrue(helper.isSdkInitializeCompleted());
		// MyTarget's SDK is started by the same chain.
		assertTrue(MyTargetManager.isSdkInitialized());
		// Not removed: the banner container sits at the bottom of the activity.
		assertNotNull(helper._bannerContainer);
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				((FrameLayout.LayoutParams) helper._bannerContainer.getLayoutParams()).gravity);
	}

	@Test
	public void bannerLandsInTheBottomContainer() {
		RussianAdHelper helper = startAds(activity);
		ShadowFunctionLibrary.Call height = ShadowFunctionLibrary.await("nativeUpdateBannerHeight", 5000);
		assertNotNull(height);
		// The first config is Yandex; its banner is a tenth of the screen high.
		assertEquals(1, helper._bannerContainer.getChildCount());
		BannerAdView banner = (BannerAdView) helper._bannerContainer.getChildAt(0);
		// The reported height is the Yandex banner's size in pixels for this activity; the cast
		// unboxes the recorded Integer argument.
		assertEquals(banner.getAdSize().getHeightInPixels(activity), (int) (Integer) height.args[0]);
		assertTrue((Integer) height.args[0] > 0);
		// getBannerHeight must hold the same value the game was sent.
		assertEquals(height.args[0], FunctionLibrary.getBannerHeight());
	}

	@Test
	public void interstitialLoadsAndShowEndsClosed() {
		startAds(activity);
		// The helper asks for the first interstitial 5 s after start-up.
		assertTrue(waitFor(FunctionLibrary::isInterstitialAdLoaded, 9000));
		FunctionLibrary.showInterstitialAd();
		// Showing consumes the loaded ad at once, before the close callback arrives.
		assertFalse(FunctionLibrary.isInterstitialAdLoaded());
		assertNotNull(ShadowFunctionLibrary.await("nativeOnInterstitialAdClosed", 5000));
	}

	@Test
	public void rewardedLoadsAndShowEndsInEarnedReward() {
		startAds(activity);
		assertNotNull(ShadowFunctionLibrary.await("nativeOnRewardedAdLoaded", 5000));
		assertTrue(FunctionLibrary.isRewardedAdLoaded());
		FunctionLibrary.showRewardedAd();
		assertNotNull(ShadowFunctionLibrary.await("nativeOnEarnedRewarded", 5000));
		// No give-up callback may accompany a completed view.
		assertEquals(0, count("nativeOnGiveUpRewarded"));
		// The close reloads from the next config in the rotation.
		assertTrue(waitFor(() -> count("nativeOnRewardedAdLoaded") == 2, 5000));
	}

	@Test
	public void rewardedClosedEarlyEndsInGiveUp() {
		startAds(activity);
		assertNotNull(ShadowFunctionLibrary.await("nativeOnRewardedAdLoaded", 5000));
		// Set after the load, so only the show closes early.
		RewardedAd.setClosedEarlyForTest(true);
		FunctionLibrary.showRewardedAd();
		assertNotNull(ShadowFunctionLibrary.await("nativeOnGiveUpRewarded", 5000));
		assertEquals(0, count("nativeOnEarnedRewarded"));
	}

	@Test
	public void aShownVkRewardedAdCountsAsLoadedOnlyOnceTheNextHasLoaded() {
		startAds(activity);
		// A MyTargetAd built directly, loading one unit twice, outside FunctionLibrary.
		MyTargetAd vk = new MyTargetAd();
		vk.loadRewardedAd("985136");
		assertTrue(waitFor(vk::isRewardedAdLoaded, 5000));
		vk.showRewardedAd();
		// The flag drops as soon as the ad is shown.
		assertFalse(vk.isRewardedAdLoaded());
		assertNotNull(ShadowFunctionLibrary.await("nativeOnEarnedRewarded", 5000));
		vk.loadRewardedAd("985136");
		// A new request alone does not make it loaded; only the finished load does.
		assertFalse(vk.isRewardedAdLoaded());
		assertTrue(waitFor(vk::isRewardedAdLoaded, 5000));
	}

	@Test
	public void bannerVisibilityAndRemovalActOnTheContainer() {
		RussianAdHelper helper = startAds(activity);
		assertNotNull(ShadowFunctionLibrary.await("nativeUpdateBannerHeight", 5000));
		FunctionLibrary.setBannerVisible(false);
		ShadowFunctionLibrary.idle(20);
		assertEquals(View.GONE, helper._bannerContainer.getVisibility());
		FunctionLibrary.setBannerVisible(true);
		ShadowFunctionLibrary.idle(20);
		assertEquals(View.VISIBLE, helper._bannerContainer.getVisibility());
		FunctionLibrary.removeBanner();
		ShadowFunctionLibrary.idle(20);
		// Removal empties the container and reports a height of 0.
		assertEquals(0, helper._bannerContainer.getChildCount());
		assertEquals(0, FunctionLibrary.getBannerHeight());
	}

	@Test
	public void destroyTearsTheHelperDownAndANewActivityStartsAgain() {
		RussianAdHelper helper = startAds(activity);
		assertNotNull(ShadowFunctionLibrary.await("nativeUpdateBannerHeight", 5000));
		controller.pause().stop().destroy();
		// Destroying clears the activity's helper reference and the helper's container.
		assertNull(activity.russianAdHelper);
		assertNull(helper._bannerContainer);

		// The finished chain is not run again: the new helper is told at once.
		ShadowFunctionLibrary.reset();
		// Fresh call log and activity; the await below must match the new helper's banner.
		activity = (controller = Robolectric.buildActivity(AppActivity.class).setup()).get();
		RussianAdHelper next = startAds(activity);
		assertTrue(next.isSdkInitializeCompleted());
		assertNotNull(ShadowFunctionLibrary.await("nativeUpdateBannerHeight", 5000));
		assertEquals(1, next._bannerContainer.getChildCount());
	}

	@Test
	public void failedLoadsRotateThroughTheConfigsThenRetryWithDelay() {
		setNetwork(false);
		RussianAdHelper helper = startAds(activity);
		// Offline every request fails and the next config is tried at once, until 100 attempts;
		// then the helper waits 2 s before the next one. The network comes back in that wait.
		ShadowFunctionLibrary.idle(800);
		// Within 800 ms no banner or rewarded ad has loaded.
		assertEquals(0, helper._bannerContainer.getChildCount());
		assertEquals(0, count("nativeOnRewardedAdLoaded"));
		// With nothing loaded, shows end at once.
		FunctionLibrary.showInterstitialAd();
		assertNotNull(ShadowFunctionLibrary.await("nativeOnInterstitialAdClosed", 2000));
		FunctionLibrary.showRewardedAd();
		// A rewarded show with no ad still ends in an earned reward, not a give-up.
		assertNotNull(ShadowFunctionLibrary.await("nativeOnEarnedRewarded", 2000));

		setNetwork(true);
		// The 6 s wait covers the 2 s delay before the next attempt.
		assertNotNull(ShadowFunctionLibrary.await("nativeOnRewardedAdLoaded", 6000));
		assertNotNull(ShadowFunctionLibrary.await("nativeUpdateBannerHeight", 6000));
		// Attempt 101 uses banner config 100 % 16 = 4, a VK (MyTarget) unit.
		assertTrue(helper._bannerContainer.getChildAt(0) instanceof MyTargetView);
	}

	// Starts the Russian backend as the game does and waits until the helper has been told.
	private static RussianAdHelper startAds(AppActivity activity) {
		FunctionLibrary.initializeAD(false);
		// Waits up to 5 s for the helper to exist and report its SDK start complete; the assert
		// fails the test otherwise.
		assertTrue(waitFor(() -> activity.russianAdHelper != null
				&& activity.russianAdHelper.isSdkInitializeCompleted(), 5000));
		return activity.russianAdHelper;
	}

	private static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		// The condition is checked before the deadline, so one already true returns at once
		// without idling; after the deadline a false check returns false.
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			ShadowFunctionLibrary.idle(20);
		}
		return true;
	}

	private static int count(String name) {
		int n = 0;
		// Counts matches among all calls recorded since the last reset.
		for (ShadowFunctionLibrary.Call call : ShadowFunctionLibrary.calls()) {
			if (call.name.equals(name)) n++;
		}
		return n;
	}

	private void setNetwork(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Same as setOnline in RemoteConfigAnalyticsTest: no transport reads as offline.
		NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
		if (online) shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
	}
}
