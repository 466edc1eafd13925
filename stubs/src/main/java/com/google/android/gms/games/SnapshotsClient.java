// Stand-in for Play Games v2's snapshots client (saved games): holds, in memory for this process,
// what the device's one local player saved earlier under each name. open needs the network and a
// signed-in player; a missing snapshot fails unless createIfNotFound, which makes an empty one.
// The conflict policy is taken as given: one device never makes conflicts.
//
// Stand-in hook: nothing in the game writes snapshots, so seed(name, data) puts a save there as
// if the player had saved it earlier (tests use it).
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Task;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    private static final Map<String, byte[]> sSaves = new HashMap<>();
    private final Context mContext;

    public static class DataOrConflict<T> {
        private final T mData;

        DataOrConflict(T data) {
            mData = data;
        }

        public T getData() {
            return mData;
        }
    }

    SnapshotsClient(Activity activity) {
        mContext = activity.getApplicationContext();
    }

    // Stand-in hook, see the top of this file.
    public static void seed(String name, byte[] data) {
        synchronized (sSaves) {
            sSaves.put(name, data.clone());
        }
    }

    public Task<DataOrConflict<Snapshot>> open(final String name, final boolean createIfNotFound, final int conflictPolicy) {
        return PlayGames.answerLater(() -> {
            PlayGames.checkSignedIn(mContext);
            if (name == null || name.isEmpty()) {
                throw new IllegalArgumentException("Snapshot name is empty");
            }
            byte[] data;
            synchronized (sSaves) {
                data = sSaves.get(name);
                if (data == null) {
                    if (!createIfNotFound) {
                        throw new FileNotFoundException("No snapshot named " + name);
                    }
                    data = new byte[0];
                    sSaves.put(name, data);
                }
            }
            return new DataOrConflict<>(new Snapshot(data));
        });
    }
}
