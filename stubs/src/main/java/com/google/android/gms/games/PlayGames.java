// Stand-in for Play Games v2's entry point (a plain local sign-in service, not the real one): one
// local player on this device, signed out until GamesSignInClient.signIn. The clients answer
// later on the main looper. A request fails where the real service would: before
// PlayGamesSdk.initialize, without a network, or for a signed-out player.
package com.google.android.gms.games;

import standin.StandInNetwork;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class PlayGames {
    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(activity);
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient(activity);
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient(activity);
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity) {
        return new SnapshotsClient(activity);
    }

    // Runs the request later on the main looper, as the service answering; a thrown exception
    // fails the task.
    static <T> Task<T> answerLater(final Callable<T> request) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            T result;
            try {
                result = request.call();
            } catch (Exception e) {
                source.setException(e);
                return;
            }
            source.setResult(result);
        });
        return source.getTask();
    }

    // The checks every request to the service passes first.
    static void checkReachable(Context context) throws IOException {
        if (!PlayGamesSdk.isInitialized()) {
            throw new IllegalStateException("PlayGamesSdk.initialize has not been called");
        }
        if (!StandInNetwork.isOnline(context)) {
            throw new IOException("No network connection");
        }
    }

    static void checkSignedIn(Context context) throws IOException {
        checkReachable(context);
        if (!GamesSignInClient.isSignedIn(context)) {
            throw new IllegalStateException("Sign-in required");
        }
    }
}
