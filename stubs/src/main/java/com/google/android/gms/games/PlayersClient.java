// Stand-in for Play Games v2's players client: the current player is the device's one local
// player, whose ID is made once per process; loading it needs a signed-in player.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;

public class PlayersClient {
    private static Player sLocalPlayer;
    private final Context mContext;

    PlayersClient(Activity activity) {
        mContext = activity.getApplicationContext();
    }

    public Task<Player> getCurrentPlayer() {
        return PlayGames.answerLater(() -> {
            PlayGames.checkSignedIn(mContext);
            return localPlayer();
        });
    }

    static synchronized Player localPlayer() {
        if (sLocalPlayer == null) {
            long number = new SecureRandom().nextLong() & Long.MAX_VALUE;
            sLocalPlayer = new Player("g" + number, "Player " + (number % 10000));
        }
        return sLocalPlayer;
    }
}
