// Stand-in for the Unity Ads SDK's MetaData (an ad mediation partner): there is no Unity network
// here, so the values set are written to the log under the tag "UnityMetaData" on commit.
package com.unity3d.ads.metadata;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class MetaData {
    private final Map<String, Object> mValues = new TreeMap<>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        mValues.put(key, value);
        return true;
    }

    public void commit() {
        Log.i("UnityMetaData", "commit " + mValues);
    }
}
