/*
 * Syncs a game's local preferences with a Firebase Realtime Database, keyed by either the Play
 * Games player ID or a Facebook user ID, and reports each outcome through static callbacks on
 * FunctionLibrary. A download (signWithGoogle, signWithFacebook, getSave) keeps the fetched JSON
 * text in m_savedString and reports two fields from it. A later useCloudData call writes that text
 * into the preferences. Uploads serialize every preference entry to JSON and write it under the
 * chosen ID from the UI thread. tryGetGoogleSave copies a Play Games snapshot to the database, and
 * deleteGoogleSave removes the entries under both IDs, with the Facebook ID found at sign-in kept
 * in m_facebook_uid for later calls.
 */
package com.belvirex.toolkit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class GameSaveHelper {
    private final String TAG = "GameSave";
    private final String FB_GAME_SAVE_DATABASE = "https://YOUR_FIREBASE_PROJECT.firebaseio.com";
    /**
     * Name of the Play Games snapshot read by tryGetGoogleSave; it is never created here, since
     * open is called with false for createIfNotFound.
     */
    private final String SAVE_FILE_NAME = "GameSave";
    /**
     * Null until a Facebook login is started; each login replaces it with a new instance, and it
     * is public so it can be reached from outside this class.
     */
    public CallbackManager callbackManager = null;
    /**
     * Facebook user ID from the last successful sign-in; while it is still empty,
     * uploadLocalDataWithFacebook returns without doing anything.
     */
    private String m_facebook_uid = "";
    /**
     * Last JSON text fetched by getSave or built by an upload; useCloudData applies whatever is
     * here, so an upload made after a download replaces the downloaded copy.
     */
    private String m_savedString = "";
    private SnapshotMetadataBuffer m_buffer = null;
    /**
     * Set by signWithGoogle when it has to start a manual login and cleared by goOn, so only the
     * first goOn after such a request continues the download.
     */
    private boolean m_waitingGoOn = false;

    /**
     * Finds the Facebook user ID, signing in first if there is no valid token, and deletes the
     * entry under it. onDeleteCloudDataSuc is reported on every path, including when a login has
     * only been started and when an exception is caught.
     */
    private void autoSignFacebookForDeleteSave() {
        try {
            final AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken == null || accessToken.isExpired()) {
                AppActivity activity = FunctionLibrary.getAppActivity();
                if (activity != null) {
                    callbackManager = CallbackManager.Factory.create();
                    // The callback deletes only after a successful login with an unexpired token;
                    // cancel and error report nothing, as success is already reported at the end
                    // of this branch.
                    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            final AccessToken accessToken = loginResult.getAccessToken();
                            if (accessToken != null && !accessToken.isExpired()) {
                                m_facebook_uid = accessToken.getUserId();
                                deleteSave(m_facebook_uid);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(FacebookException error) {
                        }
                    });
                    LoginManager.getInstance().logIn(activity, Arrays.asList("public_profile"));
                }
                // Reported right after the login is started, before the callback above has run.
                FunctionLibrary.onDeleteCloudDataSuc();
            } else {
                // With a valid token the ID comes from the cached profile; if that profile is null
                // nothing is deleted, but success is still reported.
                Profile profile = Profile.getCurrentProfile();
                if (profile != null) {
                    m_facebook_uid = profile.getId();
                    deleteSave(m_facebook_uid);
                }
                FunctionLibrary.onDeleteCloudDataSuc();
            }
        } catch (Exception ignore) {
            FunctionLibrary.onDeleteCloudDataSuc();
        }
    }

    /**
     * Writes the given text under the Play Games player ID and is reached only from
     * tryGetGoogleSave. A missing activity or helper, a null or empty ID, or an exception while
     * posting reports onAutoSyncUploadFailed; the write itself reports success with the ID, or
     * failure, from its completion listener.
     */
    private void autoUpload(String newSavedString) {
        final Activity activity = FunctionLibrary.getAppActivity();
        if (activity != null && FunctionLibrary.m_gameservicesHelper != null && FunctionLibrary.m_gameservicesHelper.getPlayServicesID() != null) {
            final String uid = FunctionLibrary.m_gameservicesHelper.getPlayServicesID();
            if (!uid.isEmpty()) {
                try {
                    // The write is posted to the UI thread, so the catch below only sees
                    // exceptions thrown while posting, not ones thrown inside run().
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FirebaseDatabase database = FirebaseDatabase.getInstance(FB_GAME_SAVE_DATABASE);
                            if (database != null) {
                                DatabaseReference databaseReference = database.getReference(uid);
                                databaseReference.setValue(newSavedString).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            FunctionLibrary.onAutoSyncUploadSuc(uid);
                                        } else {
                                            FunctionLibrary.onAutoSyncUploadFailed();
                                        }
                                    }
                                });
                            }
                        }
                    });
                } catch (Exception e) {
                    FunctionLibrary.onAutoSyncUploadFailed();
                }
            } else {
                FunctionLibrary.onAutoSyncUploadFailed();
            }
        } else {
            FunctionLibrary.onAutoSyncUploadFailed();
        }
    }

    /**
     * Removes the entry under uid without waiting for or checking the result; a null or empty uid
     * does nothing, and exceptions are swallowed.
     */
    private void deleteSave(final String uid) {
        try {
            if (uid != null && !uid.isEmpty()) {
                FirebaseDatabase database = FirebaseDatabase.getInstance(FB_GAME_SAVE_DATABASE);
                if (database != null) {
                    DatabaseReference databaseReference = database.getReference(uid);
                    databaseReference.removeValue();
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Starts a download under the Play Games ID; a missing helper or a null ID reports nothing,
     * and an empty ID is ignored inside getSave.
     */
    private void openSaveWithGoogle() {
        try {
            if (FunctionLibrary.m_gameservicesHelper != null) {
                String playServicesID = FunctionLibrary.m_gameservicesHelper.getPlayServicesID();
                if (playServicesID != null) {
                    getSave(playServicesID);
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Deletes the entry under the Play Games ID when one is available, then always goes on to the
     * Facebook deletion, which is the step that reports the outcome.
     */
    public void deleteGoogleSave() {
        if (FunctionLibrary.m_gameservicesHelper != null && FunctionLibrary.m_gameservicesHelper.getPlayServicesID() != null) {
            String playServicesID = FunctionLibrary.m_gameservicesHelper.getPlayServicesID();
            if (!playServicesID.isEmpty()) {
                deleteSave(playServicesID);
            }
        }

        autoSignFacebookForDeleteSave();
    }

    /**
     * Reads the entry under the given ID, which may be a Play Games or a Facebook ID, and reports
     * it through onSyncDownloadSuc. A missing activity or an empty ID reports nothing at all.
     */
    public void getSave(final String playServicesID) {
        Activity activity = FunctionLibrary.getAppActivity();
        if (activity != null && !playServicesID.isEmpty()) {
            FirebaseDatabase database = FirebaseDatabase.getInstance(FB_GAME_SAVE_DATABASE);
            if (database != null) {
                DatabaseReference databaseReference = database.getReference(playServicesID);
                databaseReference.get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DataSnapshot> task) {
                        if (task.isSuccessful()) {
                            try {
                                if (task.getResult() != null && task.getResult().getValue() != null) {
                                    // Stored before parsing, so it stays set even when the JSON
                                    // below fails to parse and the failure is reported.
                                    m_savedString = String.valueOf(task.getResult().getValue());
                                    if (m_savedString != null && !m_savedString.trim().equals("")) {
                                        JSONObject newMap = new JSONObject(m_savedString);
                                        // Only two fields are reported, and missing keys fall back
                                        // to 100 gold and stage 1; for example {"lastStage":5}
                                        // reports 100, 5 and the ID.
                                        FunctionLibrary.onSyncDownloadSuc(
                                                newMap.optInt("userGold", 100),
                                                newMap.optInt("lastStage", 1),
                                                playServicesID);
                                    } else {
                                        // The values -1, -1 and an empty ID mean no usable save:
                                        // blank text, no value, a parse error and a failed read
                                        // all report this.
                                        FunctionLibrary.onSyncDownloadSuc(-1, -1, "");
                                    }
                                } else {
                                    FunctionLibrary.onSyncDownloadSuc(-1, -1, "");
                                }
                            } catch (Exception e) {
                                FunctionLibrary.onSyncDownloadSuc(-1, -1, "");
                            }
                        } else {
                            FunctionLibrary.onSyncDownloadSuc(-1, -1, "");
                        }
                    }
                });
            }
        }
    }

    /**
     * Continues a download that signWithGoogle deferred; it does nothing unless that flag is set,
     * and reports failure if the player is still not signed in.
     */
    public void goOn() {
        if (m_waitingGoOn) {
            m_waitingGoOn = false;
            if (FunctionLibrary.isAuthenticated()) {
                openSaveWithGoogle();
            } else {
                FunctionLibrary.onSyncDownloadFailed();
            }
        }
    }

    /**
     * Gets a Facebook ID, logging in first when the token is missing or expired, stores it in
     * m_facebook_uid and downloads the save under it. Cancel, error, a null profile or an
     * exception reports onSyncDownloadFailed; a missing activity reports nothing.
     */
    public void signWithFacebook() {
        final Activity activity = FunctionLibrary.getAppActivity();
        if (activity != null) {
            try {
                final AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken == null || accessToken.isExpired()) {
                    callbackManager = CallbackManager.Factory.create();
                    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // A successful login that yields no token or an expired one reports
                            // nothing.
                            final AccessToken accessToken = loginResult.getAccessToken();
                            if (accessToken != null && !accessToken.isExpired()) {
                                m_facebook_uid = accessToken.getUserId();
                                getSave(m_facebook_uid);
                            }
                        }

                        @Override
                        public void onCancel() {
                            FunctionLibrary.onSyncDownloadFailed();
                        }

                        @Override
                        public void onError(FacebookException error) {
                            FunctionLibrary.onSyncDownloadFailed();
                        }
                    });
                    LoginManager.getInstance().logIn(activity, Arrays.asList("public_profile"));
                } else {
                    // With a valid token, the cached profile supplies the ID without a new login.
                    Profile profile = Profile.getCurrentProfile();
                    if (profile != null) {
                        m_facebook_uid = profile.getId();
                        getSave(m_facebook_uid);
                    } else {
                        FunctionLibrary.onSyncDownloadFailed();
                    }
                }
            } catch (Exception ignore) {
                FunctionLibrary.onSyncDownloadFailed();
            }
        }
    }

    /**
     * Downloads at once when already signed in; otherwise it starts a manual Play Games login and
     * leaves the download to goOn.
     */
    public void signWithGoogle() {
        if (FunctionLibrary.isAuthenticated()) {
            openSaveWithGoogle();
        } else {
            m_waitingGoOn = true;
            FunctionLibrary.loginGameServicesManual();
        }
    }

    /**
     * Reads the Play Games snapshot and uploads its text to the database through autoUpload. A
     * failed open or a caught exception reports nothing; only a null snapshot reports failure.
     */
    public void tryGetGoogleSave() {
        try {
            final AppActivity activity = FunctionLibrary.getAppActivity();
            if (activity != null) {
                SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(activity);
                // Passing false means an absent snapshot is not created; conflicting versions
                // resolve to the most recently modified one.
                Task<SnapshotsClient.DataOrConflict<Snapshot>> openTask = snapshotsClient.open(SAVE_FILE_NAME,
                        false,
                        SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);
                openTask.addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                    @Override
                    public void onComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                        if (task.isSuccessful()) {
                            try {
                                Snapshot snapshot = task.getResult().getData();
                                if (snapshot != null) {
                                    byte[] data = snapshot.getSnapshotContents().readFully();
                                    // The bytes are decoded with the platform default charset.
                                    String newSavedString = new String(data);
                                    autoUpload(newSavedString);
                                } else {
                                    FunctionLibrary.onAutoSyncUploadFailed();
                                }
                            } catch (Exception ignore) {
                            }
                        }
                    }
                });
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Uploads every preference entry as JSON under the Facebook ID from the last sign-in; it
     * returns silently if no ID has been stored yet.
     */
    public void uploadLocalDataWithFacebook() {
        if (m_facebook_uid.isEmpty())
            return;

        AppActivity appActivity = FunctionLibrary.getAppActivity();
        if (appActivity != null) {
            try {
                SharedPreferences prefs = appActivity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
                Map<String, ?> allPrefs = prefs.getAll();
                // JSONObject turns the preference map into one flat object; for example entries
                // userGold=250 and lastStage=3 become {"userGold":250,"lastStage":3}, the two keys
                // getSave reports.
                JSONObject map = new JSONObject(allPrefs);
                final String savedString = map.toString();
                m_savedString = savedString;

                appActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FirebaseDatabase database = FirebaseDatabase.getInstance(FB_GAME_SAVE_DATABASE);
                        if (database != null) {
                            // m_facebook_uid is read when run() executes, not when this method is
                            // called, so a sign-in in between can change where it is written.
                            DatabaseReference databaseReference = database.getReference(m_facebook_uid);
                            databaseReference.setValue(savedString).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        FunctionLibrary.onSyncUploadSuc(m_facebook_uid);
                                    } else {
                                        FunctionLibrary.onSyncUploadFailed();
                                    }
                                }
                            });
                        }
                    }
                });
            } catch (Exception e) {
                FunctionLibrary.onSyncUploadFailed();
            }
        }
    }

    /**
     * Works like the Facebook upload but is keyed by the Play Games ID; a missing activity or
     * helper, a null or empty ID, or an exception before the write is posted reports
     * onSyncUploadFailed.
     */
    public void uploadLocalDataWithGoogle() {
        final String uid;
        final Activity activity = FunctionLibrary.getAppActivity();
        if (activity != null && FunctionLibrary.m_gameservicesHelper != null && FunctionLibrary.m_gameservicesHelper.getPlayServicesID() != null) {
            // uid and the saved string are captured as final, so run() writes the local data
            // read at call time, under the ID read at call time.
            uid = FunctionLibrary.m_gameservicesHelper.getPlayServicesID();
            if (!uid.isEmpty()) {
                try {
                    // This is the same preferences file that useCloudData writes, so upload and
                    // download work on the same entries.
                    SharedPreferences prefs = activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
                    Map<String, ?> allPrefs = prefs.getAll();
                    JSONObject map = new JSONObject(allPrefs);
                    final String savedString = map.toString();
                    m_savedString = savedString;

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FirebaseDatabase database = FirebaseDatabase.getInstance(FB_GAME_SAVE_DATABASE);
                            if (database != null) {
                                DatabaseReference databaseReference = database.getReference(uid);
                                databaseReference.setValue(savedString).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            FunctionLibrary.onSyncUploadSuc(uid);
                                        } else {
                                            FunctionLibrary.onSyncUploadFailed();
                                        }
                                    }
                                });
                            }
                        }
                    });
                } catch (Exception e) {
                    FunctionLibrary.onSyncUploadFailed();
                }
            } else {
                FunctionLibrary.onSyncUploadFailed();
            }
        } else {
            FunctionLibrary.onSyncUploadFailed();
        }
    }

    /**
     * Copies the downloaded JSON into the preferences, overwriting matching keys. Keys absent from
     * the cloud copy are kept. A decimal number, parsed as Double, is stored as a float, the type
     * the preferences hold. Values of other types, such as nested objects or null, are skipped.
     */
    public void useCloudData() {
        try {
            Context context = FunctionLibrary.getAppActivity();
            if (context != null) {
                SharedPreferences prefs = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Blank or never-set text leaves the preferences unchanged.
                if (this.m_savedString != null && !this.m_savedString.trim().isEmpty()) {
                    JSONObject newMap = new JSONObject(m_savedString);
                    Iterator<String> iterator = newMap.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        Object value = newMap.get(key);
                        if (value instanceof String) {
                            editor.putString(key, value.toString());
                        } else if (value instanceof Integer) {
                            // org.json parses whole numbers that fit in an int as Integer and
                            // larger ones as Long, so both branches are needed.
                            editor.putInt(key, Integer.parseInt(value.toString()));
                        } else if (value instanceof Boolean) {
                            editor.putBoolean(key, Boolean.parseBoolean(value.toString()));
                        } else if (value instanceof Float || value instanceof Double) {
                            editor.putFloat(key, Float.parseFloat(value.toString()));
                        } else if (value instanceof Long) {
                            editor.putLong(key, Long.parseLong(value.toString()));
                        }
                    }

                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background; an exception before it, such as a parse error, leaves every
                    // entry unchanged because nothing is committed.
                    editor.apply();
                }
            }
        } catch (Exception ignore) {
        }
    }
}
