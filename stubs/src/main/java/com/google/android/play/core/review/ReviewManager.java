// Stand-in for the Play in-app review's ReviewManager: a request needs the network to reach the
// Play Store and fails without it; the flow then completes (no review dialog is shown here, and,
// as with the real API, the caller is not told whether a review was left).
package com.google.android.play.core.review;

import standin.StandInNetwork;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    private final Context mContext;

    ReviewManager(Context context) {
        mContext = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        if (!StandInNetwork.isOnline(mContext)) {
            return Tasks.forException(new IllegalStateException("Review request failed: no network"));
        }
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        if (reviewInfo == null) {
            return Tasks.forException(new IllegalArgumentException("No ReviewInfo"));
        }
        System.out.println("ReviewManager.launchReviewFlow");
        return Tasks.forResult(null);
    }

}
