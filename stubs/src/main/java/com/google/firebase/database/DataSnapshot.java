// Stand-in for Firebase Realtime Database: an unchangeable copy of the value at one location.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference mRef;
    private final Object mValue;

    DataSnapshot(DatabaseReference ref, Object value) {
        mRef = ref;
        mValue = value;
    }

    @Nullable
    public String getKey() {
        return mRef.getKey();
    }

    public boolean exists() {
        return mValue != null;
    }

    /** String, Boolean, Long, Double, or a Map of these; null where nothing is stored. */
    @Nullable
    public Object getValue() {
        return Values.toPlain(mValue);
    }

    /** Maps the value onto the class: public fields or setters, by name; primitives too. */
    @Nullable
    public <T> T getValue(@NonNull Class<T> valueType) {
        return Values.toClass(mValue, valueType);
    }

    @NonNull
    public DataSnapshot child(@NonNull String path) {
        DatabaseReference childRef = mRef.child(path);
        return new DataSnapshot(childRef, Values.get(mValue, Repo.segments(path)));
    }

    public boolean hasChild(@NonNull String path) {
        return child(path).exists();
    }

    /** The children in key order; none for a plain value. */
    @NonNull
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (mValue instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) mValue).entrySet()) {
                children.add(new DataSnapshot(mRef.child((String) entry.getKey()), entry.getValue()));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
