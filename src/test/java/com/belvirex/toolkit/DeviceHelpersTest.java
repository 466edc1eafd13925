/*
 * Checks the device-level FunctionLibrary calls on an activity built and set up by Robolectric:
 * activity binding and release, clipboard, the share, store, mail and policy intents, Wi-Fi
 * detection, clearing the game's preferences, and the model lists behind the ad limits. Where a
 * call starts an activity, the test idles briefly and then takes the intent from the activity's
 * record of started activities.
 */
package com.belvirex.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {
	private ActivityController<AppActivity> controller;
	private AppActivity activity;

	@Before
	public void start() {
		// Clearing the calls before setup means an await can match only calls made from this
		// test's own activity.
		ShadowFunctionLibrary.reset();
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void startBindsTheActivityAndDestroyLetsItGo() {
		assertSame(activity, FunctionLibrary.getAppActivity());
		assertSame(activity, CurrentActivity.get());
		// The default test locale is not Russian, so initializeAD creates no Russian ad helper.
		assertFalse(FunctionLibrary.isRussian());
		// Running the whole lifecycle down to destroy reaches FunctionLibrary.onDestroy, which
		// releases the activity and the helpers.
		controller.pause().stop().destroy();
		assertNull(FunctionLibrary.getAppActivity());
		assertNull(FunctionLibrary.m_iapHelper);
		assertNull(FunctionLibrary.m_gameservicesHelper);
	}

	@Test
	public void copyIdFillsTheClipboard() {
		FunctionLibrary.copyID("player-42");
		// The copy reports back through nativeOnCopySuc, so the test waits up to 5 s for that call
		// before it reads the clipboard.
		assertNotNull(ShadowFunctionLibrary.await("nativeOnCopySuc", 5000));
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("player-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void linksStartTheirIntents() {
		FunctionLibrary.share();
		// A short idle lets the queued activity start run before the test reads it back.
		ShadowFunctionLibrary.idle(50);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		// The share is wrapped in a chooser. The text it sends carries the store id of the app.
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("id=blockpuzzle.new1010.jewelgames.puzzlegames"));

		FunctionLibrary.rate();
		ShadowFunctionLibrary.idle(50);
		assertEquals("https://play.google.com/store/apps/details?id=blockpuzzle.new1010.jewelgames.puzzlegames",
				shadowOf(activity).getNextStartedActivity().getDataString());
		// With Play Services marked unavailable, rate opens the market: link instead of the web
		// store page. The flag is static, so it is set back at once.
		FunctionLibrary.m_isGooglePlayServicesAvailable.set(false);
		FunctionLibrary.rate();
		ShadowFunctionLibrary.idle(50);
		FunctionLibrary.m_isGooglePlayServicesAvailable.set(true);
		assertEquals("market://details?id=blockpuzzle.new1010.jewelgames.puzzlegames",
				shadowOf(activity).getNextStartedActivity().getDataString());

		FunctionLibrary.sendEmail();
		ShadowFunctionLibrary.idle(50);
		// The mail intent also comes inside a chooser, as an ACTION_SENDTO with a mailto: address.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@studio.example", mail.getDataString());

		FunctionLibrary.showPrivacyPolicy();
		ShadowFunctionLibrary.idle(50);
		assertEquals("https://www.studio.example/PrivacyPolicy.html", shadowOf(activity).getNextStartedActivity().getDataString());
		FunctionLibrary.showTermsOfService();
		ShadowFunctionLibrary.idle(50);
		assertEquals("https://www.studio.example/TermsOfUse.html", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void networkIsAvailableOnWifiOnly() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
		shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
		assertTrue(FunctionLibrary.isNetworkAvailable());
		NetworkCapabilities ethernet = ShadowNetworkCapabilities.newInstance();
		shadowOf(ethernet).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ethernet);
		// Ethernet counts as no network, and so do missing capabilities.
		assertFalse(FunctionLibrary.isNetworkAvailable());
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), null);
		assertFalse(FunctionLibrary.isNetworkAvailable());
	}

	@Test
	public void deleteLocalDataClearsTheGamesValues() {
		SharedPreferences prefs = activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		prefs.edit().putInt("userGold", 300).putBoolean("noAd", true).commit();
		FunctionLibrary.deleteLocalData();
		// Every key is removed, not only the two written here.
		assertTrue(prefs.getAll().isEmpty());
	}

	@Test
	public void adLimitsFollowTheListedModels() {
		// The model match is exact and case-sensitive. "Redmi Go" is in both lists, "Redmi 7" only
		// in the lite list, and "redmi go" in neither. The test device does not report low RAM.
		ShadowBuild.setModel("Redmi Go");
		assertTrue(FunctionLibrary.limitAds());
		assertTrue(FunctionLibrary.liteAds());
		ShadowBuild.setModel("Redmi 7");
		assertFalse(FunctionLibrary.limitAds());
		assertTrue(FunctionLibrary.liteAds());
		ShadowBuild.setModel("redmi go");
		assertFalse(FunctionLibrary.limitAds());
		assertFalse(FunctionLibrary.liteAds());
		assertFalse(FunctionLibrary.isLowRam());
	}
}
