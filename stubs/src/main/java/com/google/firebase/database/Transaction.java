// Stand-in for Firebase Realtime Database: a read-modify-write on one node. doTransaction gets the
// current value and is run again when another write changed the node in the meantime.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Transaction {
    public interface Handler {
        @NonNull
        Result doTransaction(@NonNull MutableData currentData);

        void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData);
    }

    public static class Result {
        private final boolean mSuccess;
        private final Object mValue;

        private Result(boolean success, Object value) {
            mSuccess = success;
            mValue = value;
        }

        boolean isSuccess() {
            return mSuccess;
        }

        Object value() {
            return mValue;
        }
    }

    @NonNull
    public static Result success(@NonNull MutableData resultData) {
        return new Result(true, resultData == null ? null : resultData.value());
    }
}
