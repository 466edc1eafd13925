// Stand-in for Firebase Realtime Database: why a transaction did not complete.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public class DatabaseError {
    public static final int MAX_RETRIES = -8;
    public static final int USER_CODE_EXCEPTION = -11;

    /**
     * The code shows only in toString; the real DatabaseError also offers getCode() and
     * toException().
     */
    private final int mCode;
    private final String mMessage;

    private DatabaseError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    static DatabaseError maxRetries() {
        return new DatabaseError(MAX_RETRIES, "The transaction had too many retries");
    }

    @NonNull
    public static DatabaseError fromException(@NonNull Throwable e) {
        return new DatabaseError(USER_CODE_EXCEPTION, "User code called from the Firebase Database runloop threw an exception:\n" + e);
    }

    @NonNull
    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "DatabaseError (" + mCode + "): " + mMessage;
    }
}
