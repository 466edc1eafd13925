// Stand-in for Play Games v2's AnnotatedData: a loaded value (here always fresh from the service,
// never stale cache).
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T mData;

    AnnotatedData(T data) {
        mData = data;
    }

    public T get() {
        return mData;
    }
}
