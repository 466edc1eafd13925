package com.belvirex.toolkit;

/**
 * The match kinds the game knows, in the order of the type numbers it passes in. Each kind has
 * its own group size.
 */
public enum MatchType {
    // Members sit directly under the group path.
    MATCH_CLASSIC_MATCH(20),
    // Members sit under the group's "members" child.
    MATCH_GROUP_MATCH(10);

    /** How many players one group takes before the next group is opened. */
    public final int memberCount;

    MatchType(int memberCount) {
        this.memberCount = memberCount;
    }
}
