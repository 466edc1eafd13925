/*
 * Drives the cloud save through the same FunctionLibrary calls the game makes, running under
 * Robolectric. Each test checks the native callbacks that ShadowFunctionLibrary records and the
 * JSON held in the save database. A test signs in through Play Games, or answers the Facebook
 * login activity itself. It then puts a save in place with store, runs a sync call, awaits the
 * named callback and reads the database back with stored. start clears the save helper and the
 * Facebook session, launches a fresh activity and turns Wi-Fi on, so the network is lost only
 * where a test sets it.
 */
package com.belvirex.toolkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import java.nio.charset.StandardCharsets;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The cloud save calls as the game makes them. The save database and the Play Games player live
 * for the whole class, so each test writes what it reads first.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest {
	// GameSaveHelper's database.
	private static final String SAVE_DB = "https://YOUR_FIREBASE_PROJECT.firebaseio.com";
	/**
	 * Replaced on every launch, so after a relaunch the helpers below work on the new activity.
	 */
	private AppActivity m_activity;

	@Before
	public void start() {
		// Each test then begins with no save helper, rather than the one a previous test left
		// behind.
		FunctionLibrary.m_gameSaveHelper = null;
		// With no Facebook token or profile, signWithFacebook has no signed-in user and starts the
		// login activity, which answerFacebookLogin then answers.
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
		launch();
		setWifi(true);
	}

	private void launch() {
		m_activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Polls for up to 100 × 20 ms, about 2 s, and stops as soon as the SDK is ready. reset
		// then drops the calls made during start-up, so every await sees only the test's own
		// calls.
		for (int i = 0; i < 100 && !PlayGamesSdk.isInitialized(); i++) ShadowFunctionLibrary.idle(20);
		ShadowFunctionLibrary.reset();
	}

	private void setWifi(boolean on) {
		// Wi-Fi is the transport that FunctionLibrary.isNetworkAvailable accepts. Turning it off
		// clears the active network info instead.
		ConnectivityManager cm = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (on) {
			NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
			shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
			shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
		} else {
			shadowOf(cm).setActiveNetworkInfo(null);
		}
	}

	private SharedPreferences prefs() {
		// The game keeps its values in this preferences file. Uploads read from it, and
		// useCloudData writes into it.
		return m_activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
	}

	private static ShadowFunctionLibrary.Call await(String name) {
		// Fails the test with "no <name>" if the callback has not been recorded within 3 s.
		ShadowFunctionLibrary.Call call = ShadowFunctionLibrary.await(name, 3000);
		assertNotNull("no " + name, call);
		return call;
	}

	private static String signInGoogle() {
		FunctionLibrary.loginGameServicesManual();
		await("nativeOnAuthenticatedSuc");
		// The Play Games player ID is also the database key of the Google save, as stored(id)
		// shows.
		return FunctionLibrary.m_gameservicesHelper.getPlayServicesID();
	}

	/** Answers the Facebook login activity that signWithFacebook started, as Android would. */
	private void answerFacebookLogin(int resultCode, String userId) {
		// Waits for up to about 2 s for signWithFacebook to start the login activity. It then
		// hands back the result code, with the user id in an intent, or no intent at all when
		// userId is null.
		ShadowActivity activity = shadowOf((Activity) m_activity);
		for (int i = 0; i < 100 && activity.peekNextStartedActivityForResult() == null; i++) ShadowFunctionLibrary.idle(20);
		Intent login = activity.getNextStartedActivityForResult().intent;
		activity.receiveResult(login, resultCode, userId == null ? null : new Intent().putExtra(LoginManager.EXTRA_USER_ID, userId));
	}

	private static void store(String id, String save) {
		// A null save removes the node. The test aStoredSaveThatIsNotJsonOrNoneDownloadsAsMinusOne
		// relies on this.
		FirebaseDatabase.getInstance(SAVE_DB).getReference(id).setValue(save);
	}

	private static Object stored(String id) {
		Task<DataSnapshot> task = FirebaseDatabase.getInstance(SAVE_DB).getReference(id).get();
		// get() completes asynchronously, so the loop polls for up to about 1 s before reading the
		// result.
		for (int i = 0; i < 100 && !task.isComplete(); i++) ShadowFunctionLibrary.idle(10);
		return task.getResult().getValue();
	}

	private static void assertDownload(int gold, int stage, String id) {
		// The download callback carries gold, stage and the account id, in that order.
		assertArrayEquals(new Object[] {gold, stage, id}, await("nativeOnSyncDownloadSuc").args);
	}

	@Test
	public void uploadLocalDataWithGoogleStoresThePreferences() throws Exception {
		String id = signInGoogle();
		// The upload needs the save helper, which the game's first sign-in call makes.
		FunctionLibrary.signWithGoogle();
		// The helper exists once the download has answered, so the upload below has something to
		// run on.
		await("nativeOnSyncDownloadSuc");
		// commit writes synchronously, so the upload is certain to read 250 and 4.
		prefs().edit().putInt("userGold", 250).putInt("lastStage", 4).commit();
		FunctionLibrary.uploadLocalDataWithGoogle();
		assertEquals(id, await("nativeOnSyncUploadSuc").args[0]);
		JSONObject save = new JSONObject((String) stored(id));
		assertEquals(250, save.getInt("userGold"));
		assertEquals(4, save.getInt("lastStage"));
	}

	@Test
	public void signWithGoogleDownloadsTheStoredSave() {
		String id = signInGoogle();
		store(id, "{\"userGold\":320,\"lastStage\":9}");
		FunctionLibrary.signWithGoogle();
		assertDownload(320, 9, id);
	}

	@Test
	public void useCloudDataWritesTheStoredValuesIntoThePreferences() {
		String id = signInGoogle();
		store(id, "{\"userGold\":75,\"lastStage\":12,\"sound\":false}");
		prefs().edit().putInt("userGold", 1).putInt("best", 900).commit();
		FunctionLibrary.signWithGoogle();
		await("nativeOnSyncDownloadSuc");
		FunctionLibrary.useCloudData();
		assertEquals(75, prefs().getInt("userGold", -1));
		assertEquals(12, prefs().getInt("lastStage", -1));
		assertFalse(prefs().getBoolean("sound", true));
		// Keys the cloud copy lacks are kept.
		assertEquals(900, prefs().getInt("best", -1));
	}

	@Test
	public void signWithGoogleWhileSignedOutSignsInFirst() {
		String id = signInGoogle();
		store(id, "{\"userGold\":40,\"lastStage\":2}");
		// As right after a launch, before Play Games' silent check answers: the helper knows no player.
		FunctionLibrary.m_gameservicesHelper = new GameServicesHelper();
		ShadowFunctionLibrary.reset();
		assertFalse(FunctionLibrary.isAuthenticated());
		FunctionLibrary.signWithGoogle();
		assertDownload(40, 2, id);
		assertTrue(FunctionLibrary.isAuthenticated());
		// A timeout of 0 only looks at calls that have already been recorded.
		assertNotNull(ShadowFunctionLibrary.await("nativeOnAuthenticatedSuc", 0));
	}

	@Test
	public void signWithFacebookDownloadsAfterTheLogin() {
		store("fb42", "{\"userGold\":70,\"lastStage\":3}");
		FunctionLibrary.signWithFacebook();
		answerFacebookLogin(Activity.RESULT_OK, "fb42");
		assertDownload(70, 3, "fb42");
		// Signed in now: the next call downloads without a login.
		ShadowFunctionLibrary.reset();
		FunctionLibrary.signWithFacebook();
		assertDownload(70, 3, "fb42");
		// The second call started no login activity.
		assertNull(shadowOf((Activity) m_activity).getNextStartedActivityForResult());
	}

	@Test
	public void uploadLocalDataWithFacebookStoresUnderTheFacebookId() throws Exception {
		FunctionLibrary.signWithFacebook();
		answerFacebookLogin(Activity.RESULT_OK, "fb77");
		await("nativeOnSyncDownloadSuc");
		prefs().edit().putInt("userGold", 510).putInt("lastStage", 6).commit();
		FunctionLibrary.uploadLocalDataWithFacebook();
		assertEquals("fb77", await("nativeOnSyncUploadSuc").args[0]);
		JSONObject save = new JSONObject((String) stored("fb77"));
		assertEquals(510, save.getInt("userGold"));
		assertEquals(6, save.getInt("lastStage"));
	}

	@Test
	public void tryGetGoogleSaveCopiesTheSnapshotIntoTheDatabase() {
		String id = signInGoogle();
		String save = "{\"userGold\":880,\"lastStage\":21}";
		// Puts this save into the Play Games snapshot named "GameSave" for tryGetGoogleSave to
		// copy.
		SnapshotsClient.seed("GameSave", save.getBytes(StandardCharsets.UTF_8));
		FunctionLibrary.tryGetGoogleSave();
		assertEquals(id, await("nativeOnAutoSyncUploadSuc").args[0]);
		assertEquals(save, stored(id));
	}

	@Test
	public void deleteCloudDataRemovesTheGoogleAndFacebookSaves() {
		String id = signInGoogle();
		FunctionLibrary.signWithFacebook();
		answerFacebookLogin(Activity.RESULT_OK, "fb90");
		await("nativeOnSyncDownloadSuc");
		store(id, "{\"userGold\":5}");
		store("fb90", "{\"userGold\":6}");
		FunctionLibrary.deleteCloudData();
		await("nativeOnDeleteCloudDataSuc");
		// Gives both removals a moment to land after the answer, before they are read back.
		ShadowFunctionLibrary.idle(50);
		assertNull(stored(id));
		assertNull(stored("fb90"));
	}

	@Test
	public void aCancelledOrEmptyFacebookLoginFailsTheDownload() {
		FunctionLibrary.signWithFacebook();
		answerFacebookLogin(Activity.RESULT_CANCELED, null);
		await("nativeOnSyncDownloadFailed");
		ShadowFunctionLibrary.reset();
		FunctionLibrary.signWithFacebook();
		answerFacebookLogin(Activity.RESULT_OK, null);
		await("nativeOnSyncDownloadFailed");
		// Nobody signed in, so there is no Facebook id to upload under: no answer at all.
		FunctionLibrary.uploadLocalDataWithFacebook();
		ShadowFunctionLibrary.idle(100);
		// After a 100 ms idle, neither upload answer has been recorded.
		assertNull(ShadowFunctionLibrary.await("nativeOnSyncUploadSuc", 0));
		assertNull(ShadowFunctionLibrary.await("nativeOnSyncUploadFailed", 0));
	}

	@Test
	public void aStoredSaveThatIsNotJsonOrNoneDownloadsAsMinusOne() {
		String id = signInGoogle();
		store(id, "not a save");
		FunctionLibrary.signWithGoogle();
		// A save that is not JSON, or no save at all, reports gold and stage as -1 and an empty
		// id.
		assertDownload(-1, -1, "");
		ShadowFunctionLibrary.reset();
		store(id, null);
		FunctionLibrary.signWithGoogle();
		assertDownload(-1, -1, "");
	}

	@Test
	public void withoutNetworkSignInDownloadAndDeleteFail() {
		String id = signInGoogle();
		store(id, "{\"userGold\":33,\"lastStage\":3}");
		setWifi(false);
		// Signed in, but the database cannot be reached.
		FunctionLibrary.signWithGoogle();
		assertDownload(-1, -1, "");
		FunctionLibrary.deleteCloudData();
		await("nativeOnDeleteCloudDataFailed");
		// Signed out: the sign-in itself fails, and with no player there is nothing to upload under.
		launch();
		FunctionLibrary.signWithGoogle();
		await("nativeOnSyncDownloadFailed");
		await("nativeOnAuthenticatedFailed");
		FunctionLibrary.uploadLocalDataWithGoogle();
		await("nativeOnSyncUploadFailed");
	}
}
