// Stand-in for the Google Mobile Ads SDK: the error a failed ad request ends with.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
