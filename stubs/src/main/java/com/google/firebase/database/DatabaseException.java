// Stand-in for Firebase Realtime Database: thrown for a bad path, key or value, a failed mapping
// onto a class, and carried by failed reads.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
