// Stand-in for the Facebook SDK: the signed-in user's public profile, kept in memory; the login
// stand-in sets it together with the token.
package com.facebook;

import androidx.annotation.Nullable;

public final class Profile {
    private static Profile sCurrent = null;

    private final String mId;

    public Profile(String id) {
        mId = id;
    }

    @Nullable
    public static synchronized Profile getCurrentProfile() {
        return sCurrent;
    }

    public static synchronized void setCurrentProfile(@Nullable Profile profile) {
        sCurrent = profile;
    }

    public String getId() {
        return mId;
    }
}
