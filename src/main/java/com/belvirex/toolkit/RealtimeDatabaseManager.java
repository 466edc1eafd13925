package com.belvirex.toolkit;

/**
 * Keeps one Match per MatchType on the match database and hands FunctionLibrary's match calls to
 * the Match of the given type. A type outside MatchType is ignored.
 */
public class RealtimeDatabaseManager {
    // Placeholder: the real match database URL goes here.
    static final String FB_MATCH_DATABASE = "https://your-firebase-project-match.firebaseio.com";

    private final Match[] m_matches;

    private RealtimeDatabaseManager() {
        MatchType[] types = MatchType.values();
        m_matches = new Match[types.length];
        for (MatchType type : types) {
            m_matches[type.ordinal()] = new Match(type.ordinal(), type.memberCount, FB_MATCH_DATABASE);
        }
    }

    public static RealtimeDatabaseManager getInstance() {
        return Holder.INSTANCE;
    }

    private Match getMatch(int type) {
        if (type < 0 || type >= m_matches.length) return null;
        return m_matches[type];
    }

    /**
     * userKey is the match path, e.g. one per week. The game later gets the group path and the
     * member key through onJoinMatchSuc.
     */
    public void joinMatch(int type, String userKey, String newUserName, int avatarIndex, int avatarFrameIndex, int score) {
        Match match = getMatch(type);
        if (match != null) match.joinMatch(userKey, newUserName, avatarIndex, avatarFrameIndex, score);
    }

    // In the calls below userKey is the group path and userName the member key from onJoinMatchSuc.

    public void addMatchListener(int type, String userKey) {
        Match match = getMatch(type);
        if (match != null) match.addListener(userKey);
    }

    public void removeMatchListener(int type, String userKey) {
        Match match = getMatch(type);
        if (match != null) match.removeListener(userKey);
    }

    public void submitMatchScore(int type, String userKey, String userName, int score) {
        Match match = getMatch(type);
        if (match != null) match.submitMatchScore(userKey, userName, score);
    }

    public void changeUserName(int type, String userKey, String userName, String newUserName) {
        Match match = getMatch(type);
        if (match != null) match.changeUserName(userKey, userName, newUserName);
    }

    public void changeAvatarIndex(int type, String userKey, String userName, int avatarIndex) {
        Match match = getMatch(type);
        if (match != null) match.changeAvatarIndex(userKey, userName, avatarIndex);
    }

    public void changeAvatarFrameIndex(int type, String userKey, String userName, int frameIndex) {
        Match match = getMatch(type);
        if (match != null) match.changeAvatarFrameIndex(userKey, userName, frameIndex);
    }

    public void goOnline() {
        for (Match match : m_matches) {
            match.goOnline();
        }
    }

    public void goOffline() {
        for (Match match : m_matches) {
            match.goOffline();
        }
    }

    private static class Holder {
        static final RealtimeDatabaseManager INSTANCE = new RealtimeDatabaseManager();
    }
}
