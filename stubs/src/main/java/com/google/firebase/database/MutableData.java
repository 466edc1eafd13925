// Stand-in for Firebase Realtime Database: the value a transaction handler reads and replaces.
package com.google.firebase.database;

import androidx.annotation.Nullable;

public class MutableData {
    private Object mValue;

    MutableData(Object value) {
        mValue = value;
    }

    Object value() {
        return mValue;
    }

    @Nullable
    public Object getValue() {
        return Values.toPlain(mValue);
    }

    @Nullable
    public <T> T getValue(Class<T> valueType) {
        return Values.toClass(mValue, valueType);
    }

    public void setValue(@Nullable Object value) {
        mValue = Values.normalize(value);
    }
}
