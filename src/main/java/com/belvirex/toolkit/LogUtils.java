package com.belvirex.toolkit;

import android.util.Log;

/**
 * Debug log that writes only while FunctionLibrary.m_enableLog is set.
 */
public class LogUtils {
    private static final String TAG = "Toolkit";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (FunctionLibrary.m_enableLog) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
