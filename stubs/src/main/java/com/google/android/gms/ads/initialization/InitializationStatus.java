// Stand-in for the Google Mobile Ads SDK: the status initialization ends with (no adapters here,
// so it carries nothing).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
