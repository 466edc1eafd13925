// Stand-in for Play Games v2's LeaderboardScore: one ranked entry of a leaderboard.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore {
    private final long mRank;
    private final long mRawScore;
    private final String mScoreHolderDisplayName;

    /**
     * Only this stub can be built; Play Games' LeaderboardScore is an interface.
     */
    public LeaderboardScore(long rank, long rawScore, String scoreHolderDisplayName) {
        mRank = rank;
        mRawScore = rawScore;
        mScoreHolderDisplayName = scoreHolderDisplayName;
    }

    public long getRank() {
        return mRank;
    }

    public long getRawScore() {
        return mRawScore;
    }

    public String getScoreHolderDisplayName() {
        return mScoreHolderDisplayName;
    }
}
