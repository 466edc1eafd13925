// Stand-in for Firebase Realtime Database: a small working replacement that keeps each database
// in memory, one tree per URL, shared by every caller of that URL for the life of the process.
// There is no server: see Repo for how connection, offline writes and events behave.
package com.google.firebase.database;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> INSTANCES = new HashMap<>();

    private final String mUrl;
    private final Repo mRepo = new Repo();

    private FirebaseDatabase(String url) {
        mUrl = url;
    }

    /** The URL must name only a host, e.g. https://example.firebaseio.com. */
    @NonNull
    public static synchronized FirebaseDatabase getInstance(@NonNull String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String path = uri.getPath() == null ? "" : uri.getPath();
        if (uri.getHost() == null || uri.getHost().isEmpty() || !"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)
                || !path.isEmpty() && !path.equals("/")) {
            throw new DatabaseException("Invalid Firebase Database url specified: " + url);
        }
        String key = "https://" + uri.getHost().toLowerCase(Locale.ROOT);
        FirebaseDatabase database = INSTANCES.get(key);
        if (database == null) {
            database = new FirebaseDatabase(key);
            INSTANCES.put(key, database);
        }
        return database;
    }

    String url() {
        return mUrl;
    }

    /** Allowed only before the first reference is taken. */
    public void setPersistenceEnabled(boolean isEnabled) {
        mRepo.setPersistenceEnabled(isEnabled);
    }

    @NonNull
    public DatabaseReference getReference() {
        mRepo.markUsed();
        return new DatabaseReference(this, mRepo, new String[0]);
    }

    @NonNull
    public DatabaseReference getReference(@NonNull String path) {
        return getReference().child(path);
    }

    public void goOnline() {
        mRepo.goOnline();
    }

    public void goOffline() {
        mRepo.goOffline();
    }
}
