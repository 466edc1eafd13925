package com.belvirex.toolkit.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One player in a match group, as stored in the Realtime Database. Public fields and the
 * no-argument constructor let the database map a stored node back onto this class.
 */
public class Member {
    public String name;
    public int avatarIndex;
    public int avatarFrameIndex;
    public int score;

    public Member() {
    }

    public Member(String name, int avatarIndex, int avatarFrameIndex, int score) {
        this.name = name;
        this.avatarIndex = avatarIndex;
        this.avatarFrameIndex = avatarFrameIndex;
        this.score = score;
    }

    /** The member node as written to the database, keyed by the field names. */
    public Map<String, Object> toMap() {
        Map<String, Object> result = new HashMap<>();
        result.put("name", name);
        result.put("avatarIndex", avatarIndex);
        result.put("avatarFrameIndex", avatarFrameIndex);
        result.put("score", score);
        return result;
    }
}
