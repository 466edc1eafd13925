// Stand-in for the Facebook SDK's login: logIn starts the login activity for result, as the real
// SDK does, with an implicit Intent (no manifest entry) and request code REQUEST_CODE. No such
// activity ships here; where none answers the Intent, logIn throws. The result comes back through
// the app's onActivityResult and the CallbackManager: RESULT_OK with the user's id in
// EXTRA_USER_ID signs that user in (token for 60 days, and profile) and calls onSuccess,
// RESULT_CANCELED calls onCancel, anything else onError. The callback is posted to the main looper.
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;

public class LoginManager {
    public static final int REQUEST_CODE = 0xface;
    private static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    private static final String EXTRA_PERMISSIONS = "com.facebook.login.PERMISSIONS";
    public static final String EXTRA_USER_ID = "com.facebook.login.USER_ID";
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return Holder.INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            onLoginResult(resultCode, data, callback);
            return true;
        });
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            throw new FacebookException("Log in attempt failed: the login activity could not be started");
        }
    }

    private void onLoginResult(int resultCode, Intent data, final FacebookCallback<LoginResult> callback) {
        if (callback == null) return;
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        if (resultCode == Activity.RESULT_OK && userId != null && !userId.isEmpty()) {
            AccessToken token = new AccessToken(UUID.randomUUID().toString(), userId, new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(new Profile(userId));
            final LoginResult result = new LoginResult(token);
            mMainHandler.post(() -> callback.onSuccess(result));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            mMainHandler.post(callback::onCancel);
        } else {
            mMainHandler.post(() -> callback.onError(new FacebookException("Log in failed: no user in the result")));
        }
    }

    private static class Holder {
        static final LoginManager INSTANCE = new LoginManager();
    }
}
