/*
 * Checks Play Games sign-in and the leaderboard calls end to end through FunctionLibrary, reading
 * back the native callbacks that ShadowFunctionLibrary records. start brings up an activity with
 * Wi-Fi on and Play Services marked available, then waits for the SDK. Tests sign in with signIn
 * and then submit or load scores for a given key and period. A load answers through its callback
 * with a list of RankItemData rows, or a single row for loadMyScore, which is null when there is
 * nothing.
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

import com.belvirex.toolkit.model.RankItemData;
import com.google.android.gms.games.PlayGamesSdk;

import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

// The leaderboard service lives as long as the JVM, so each test keeps to its own leaderboard key
// where scores matter; the sign-in is remembered per app install, which is new for every test.
@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
	/**
	 * The period passed to every load; the callbacks echo it back in args[1].
	 */
	private static final int ALL_TIME = 2;
	private AppActivity activity;

	@Before
	public void start() {
		ShadowFunctionLibrary.reset();
		// The flag is static and one test turns it off, so every test starts with it on.
		FunctionLibrary.m_isGooglePlayServicesAvailable.set(true);
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		setNetwork(true);
		// InitializeTask starts the Play Games SDK on the thread pool.
		for (int i = 0; i < 100 && !PlayGamesSdk.isInitialized(); i++) {
			ShadowFunctionLibrary.idle(20);
		}
	}

	@Test
	public void initGameServicesReportsTheSignedOutPlayer() {
		FunctionLibrary.initGameServices();
		assertNotNull(await("nativeOnAuthenticatedFailed"));
		assertFalse(FunctionLibrary.isAuthenticated());
		assertNull(FunctionLibrary.m_gameservicesHelper.getPlayServicesID());
	}

	@Test
	public void loginGameServicesManualSignsInAndALaterStartSeesIt() {
		FunctionLibrary.loginGameServicesManual();
		ShadowFunctionLibrary.Call success = await("nativeOnAuthenticatedSuc");
		ShadowFunctionLibrary.Call name = await("nativeonGetPlayServicesName");
		assertNotNull(success);
		assertFalse(((String) name.args[0]).isEmpty());
		List<ShadowFunctionLibrary.Call> calls = ShadowFunctionLibrary.calls();
		// The player's name is delivered before the success callback.
		assertTrue(calls.indexOf(name) < calls.indexOf(success));
		assertTrue(FunctionLibrary.isAuthenticated());
		String playerId = FunctionLibrary.m_gameservicesHelper.getPlayServicesID();
		assertNotNull(playerId);

		// A new start checks without a prompt and finds the same player signed in.
		ShadowFunctionLibrary.reset();
		// A second activity in the same install signs in silently, and its check reports the same
		// player ID.
		Robolectric.buildActivity(AppActivity.class).setup();
		FunctionLibrary.initGameServices();
		assertNotNull(await("nativeOnAuthenticatedSuc"));
		assertEquals(playerId, FunctionLibrary.m_gameservicesHelper.getPlayServicesID());
	}

	@Test
	public void submitScoreThenLoadMyScoreBringsTheBestRow() {
		String name = signIn();
		FunctionLibrary.submitScore(0, 120);
		// The lower, later score does not replace 120, so loadMyScore still reports 120 at rank 1.
		FunctionLibrary.submitScore(0, 80);
		FunctionLibrary.loadMyScore(0, ALL_TIME);
		RankItemData row = (RankItemData) await("nativeOnLoadMyScore").args[2];
		assertEquals(1, row.rank);
		assertEquals(120, row.score);
		assertEquals(name, row.name);
	}

	@Test
	public void loadCenteredScoresBringsThePageAroundThePlayer() {
		String name = signIn();
		FunctionLibrary.submitScore(0, 120);
		FunctionLibrary.loadCenteredScores(0, ALL_TIME);
		ShadowFunctionLibrary.Call call = await("nativeOnLoadCenteredScores");
		assertEquals(0, call.args[0]);
		assertEquals(ALL_TIME, call.args[1]);
		List<RankItemData> rows = rows(call.args[2]);
		assertEquals(1, rows.size());
		assertEquals(name, rows.get(0).name);
		assertEquals(120, rows.get(0).score);
	}

	@Test
	public void loadMoreScoresBringsTheRowsAfterThoseTheGameHolds() {
		signIn();
		FunctionLibrary.submitScore(0, 120);
		FunctionLibrary.loadMoreScores(0, ALL_TIME, 0);
		ShadowFunctionLibrary.Call call = await("nativeOnLoadMoreScores");
		// The third argument is the element index, echoed in args[2]. Index 0 brings the single
		// row, while index 1 lies past it and brings an empty list.
		assertEquals(0, call.args[2]);
		assertEquals(120, rows(call.args[3]).get(0).score);

		ShadowFunctionLibrary.reset();
		FunctionLibrary.loadMoreScores(0, ALL_TIME, 1);
		assertTrue(rows(await("nativeOnLoadMoreScores").args[3]).isEmpty());
	}

	@Test
	public void withoutPlayServicesTheCallsAreSkipped() {
		signIn();
		FunctionLibrary.m_isGooglePlayServicesAvailable.set(false);
		FunctionLibrary.initGameServices();
		FunctionLibrary.submitScore(1, 50);
		FunctionLibrary.loadCenteredScores(1, ALL_TIME);
		FunctionLibrary.loadMoreScores(1, ALL_TIME, 0);
		FunctionLibrary.loadMyScore(1, ALL_TIME);
		// Idling 300 ms gives any callback time to arrive. None of the authentication or load
		// callbacks does.
		ShadowFunctionLibrary.idle(300);
		for (ShadowFunctionLibrary.Call call : ShadowFunctionLibrary.calls()) {
			assertFalse(call.name, call.name.contains("Authenticated") || call.name.contains("Load"));
		}
		FunctionLibrary.m_isGooglePlayServicesAvailable.set(true);
		FunctionLibrary.loadMyScore(1, ALL_TIME);
		// Once the flag is back on, the load answers, but it has no row, because the earlier
		// submit on key 1 was skipped.
		assertNull(await("nativeOnLoadMyScore").args[2]);
	}

	@Test
	public void failuresAnswerWithNoRows() {
		// Signed out: the score is dropped and the loads bring nothing.
		FunctionLibrary.submitScore(2, 70);
		FunctionLibrary.loadCenteredScores(2, ALL_TIME);
		FunctionLibrary.loadMyScore(2, ALL_TIME);
		assertTrue(rows(await("nativeOnLoadCenteredScores").args[2]).isEmpty());
		assertNull(await("nativeOnLoadMyScore").args[2]);

		// No network: the sign-in fails.
		setNetwork(false);
		FunctionLibrary.loginGameServicesManual();
		assertNotNull(await("nativeOnAuthenticatedFailed"));
		assertNull(FunctionLibrary.m_gameservicesHelper.getPlayServicesID());

		// Signed in: the dropped score is not there, and an unknown key brings nothing.
		setNetwork(true);
		signIn();
		FunctionLibrary.loadMyScore(2, ALL_TIME);
		assertNull(await("nativeOnLoadMyScore").args[2]);
		// Key 9 has no leaderboard, and it answers with an empty list rather than no callback.
		FunctionLibrary.loadMoreScores(9, ALL_TIME, 0);
		assertTrue(rows(await("nativeOnLoadMoreScores").args[3]).isEmpty());
	}

	// Signs in through the game's call and returns the player's name, with the calls cleared.
	private static String signIn() {
		FunctionLibrary.loginGameServicesManual();
		assertNotNull(await("nativeOnAuthenticatedSuc"));
		String name = (String) await("nativeonGetPlayServicesName").args[0];
		// Clears the sign-in calls, so the caller's awaits see only what comes after.
		ShadowFunctionLibrary.reset();
		return name;
	}

	private static ShadowFunctionLibrary.Call await(String name) {
		// Waits up to 5 s and fails the test, naming the callback, if it never arrives.
		ShadowFunctionLibrary.Call call = ShadowFunctionLibrary.await(name, 5000);
		assertNotNull(name, call);
		return call;
	}

	@SuppressWarnings("unchecked")
	private static List<RankItemData> rows(Object arg) {
		// The rows arrive as an untyped callback argument, so they are cast to the list type here.
		return (List<RankItemData>) arg;
	}

	private void setNetwork(boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
		// Without Wi-Fi the capabilities carry no transport at all, which isNetworkAvailable
		// treats as offline.
		if (wifi) {
			shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		}
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
	}
}
