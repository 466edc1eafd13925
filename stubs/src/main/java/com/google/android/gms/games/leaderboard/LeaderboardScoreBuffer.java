// Stand-in for Play Games v2's LeaderboardScoreBuffer: a page of ranked entries, unusable after
// release.
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardScoreBuffer {
    private List<LeaderboardScore> mScores;

    /**
     * Only this stub builds a buffer from a list of scores.
     */
    public LeaderboardScoreBuffer(List<LeaderboardScore> scores) {
        mScores = new ArrayList<>(scores);
    }

    public synchronized int getCount() {
        return mScores == null ? 0 : mScores.size();
    }

    public synchronized LeaderboardScore get(int position) {
        if (mScores == null) {
            throw new IllegalStateException("Buffer was released");
        }
        return mScores.get(position);
    }

    public synchronized void release() {
        mScores = null;
    }
}
