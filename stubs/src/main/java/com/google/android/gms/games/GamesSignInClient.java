// Stand-in for Play Games v2's sign-in client: signIn signs the device's one local player in
// without a prompt (there is no account UI here). Like the real service, the device remembers the
// sign-in across launches (in its own preferences file), so a fresh install starts signed out.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;

public class GamesSignInClient {
    private static final String PREFS = "play_games_standin";
    private static final String KEY_SIGNED_IN = "signed_in";
    private final Context mContext;

    GamesSignInClient(Activity activity) {
        mContext = activity.getApplicationContext();
    }

    // Answers from the remembered state; only an uninitialized SDK fails it.
    public Task<AuthenticationResult> isAuthenticated() {
        return PlayGames.answerLater(() -> {
            if (!PlayGamesSdk.isInitialized()) {
                throw new IllegalStateException("PlayGamesSdk.initialize has not been called");
            }
            return new AuthenticationResult(isSignedIn(mContext));
        });
    }

    public Task<AuthenticationResult> signIn() {
        return PlayGames.answerLater(() -> {
            PlayGames.checkReachable(mContext);
            mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_SIGNED_IN, true).apply();
            return new AuthenticationResult(true);
        });
    }

    static boolean isSignedIn(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_SIGNED_IN, false);
    }
}
