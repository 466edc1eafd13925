package com.belvirex.toolkit.model;

/**
 * One leaderboard row as the game shows it: the player's rank (1 is the best), display name and
 * score.
 */
public class RankItemData {
    public final int rank;
    public final String name;
    public final long score;

    public RankItemData(int rank, String name, long score) {
        this.rank = rank;
        this.name = name;
        this.score = score;
    }
}
