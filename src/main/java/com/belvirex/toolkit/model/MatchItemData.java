package com.belvirex.toolkit.model;

/**
 * One row of a match group's ranking, handed to the game through nativeOnUpdateMatchRankData.
 * The native side reads the public fields.
 */
public class MatchItemData {
    public String key;
    // Match passes 1 for every row; the game orders the rows by score itself.
    public int rank;
    public String name;
    public int avatarIndex;
    public int avatarFrameIndex;
    public int score;

    public MatchItemData(String key, int rank, String name, int avatarIndex, int avatarFrameIndex, int score) {
        this.key = key;
        this.rank = rank;
        this.name = name;
        this.avatarIndex = avatarIndex;
        this.avatarFrameIndex = avatarFrameIndex;
        this.score = score;
    }
}
