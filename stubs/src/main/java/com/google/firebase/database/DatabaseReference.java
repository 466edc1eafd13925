// Stand-in for Firebase Realtime Database: one location in a database's tree.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase mDatabase;
    private final Repo mRepo;
    private final String[] mPath;

    DatabaseReference(FirebaseDatabase database, Repo repo, String[] path) {
        mDatabase = database;
        mRepo = repo;
        mPath = path;
    }

    String[] path() {
        return mPath;
    }

    /** The last key of the path; null for the root. */
    @Nullable
    public String getKey() {
        return mPath.length == 0 ? null : mPath[mPath.length - 1];
    }

    @NonNull
    public DatabaseReference child(@NonNull String path) {
        String[] more = Repo.segments(path);
        String[] full = Arrays.copyOf(mPath, mPath.length + more.length);
        System.arraycopy(more, 0, full, mPath.length, more.length);
        return new DatabaseReference(mDatabase, mRepo, full);
    }

    /** A child under a new unique key that sorts after earlier ones; nothing is written. */
    @NonNull
    public DatabaseReference push() {
        return child(Repo.pushKey());
    }

    /** Replaces the whole node; null removes it. */
    @NonNull
    public Task<Void> setValue(@Nullable Object value) {
        return mRepo.write(Collections.singletonList(mPath), Collections.singletonList(Values.normalize(value)));
    }

    /** Each key is a path below this location; all values are put in one step. */
    @NonNull
    public Task<Void> updateChildren(@NonNull Map<String, Object> update) {
        List<String[]> paths = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            paths.add(child(entry.getKey()).path());
            values.add(Values.normalize(entry.getValue()));
        }
        return mRepo.write(paths, values);
    }

    @NonNull
    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void runTransaction(@NonNull Transaction.Handler handler) {
        mRepo.runTransaction(this, handler);
    }

    @NonNull
    public Task<DataSnapshot> get() {
        return mRepo.get(this);
    }

    @NonNull
    public ValueEventListener addValueEventListener(@NonNull ValueEventListener listener) {
        mRepo.addListener(this, listener);
        return listener;
    }

    public void removeEventListener(@NonNull ValueEventListener listener) {
        mRepo.removeListener(this, listener);
    }

    @Override
    public String toString() {
        return mDatabase.url() + "/" + String.join("/", mPath);
    }
}
