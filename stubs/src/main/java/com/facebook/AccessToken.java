// Stand-in for the Facebook SDK: the signed-in user's token. The current one is kept in memory
// for the life of the process; the login stand-in sets it.
package com.facebook;

import androidx.annotation.Nullable;

import java.util.Date;

public final class AccessToken {
    private static AccessToken sCurrent = null;

    private final String mToken;
    private final String mUserId;
    private final Date mExpires;

    public AccessToken(String token, String userId, Date expires) {
        mToken = token;
        mUserId = userId;
        mExpires = new Date(expires.getTime());
    }

    @Nullable
    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static synchronized void setCurrentAccessToken(@Nullable AccessToken accessToken) {
        sCurrent = accessToken;
    }

    public boolean isExpired() {
        return !new Date().before(mExpires);
    }

    public String getUserId() {
        return mUserId;
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + mUserId + " expires:" + mExpires + "}";
    }
}
