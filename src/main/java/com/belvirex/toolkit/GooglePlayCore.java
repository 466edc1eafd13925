/*
 * Asks Google Play for an in-app review and reports the outcome through FunctionLibrary callbacks.
 * One lazily created instance comes from the holder class, and launchGooglePlay does its work on
 * the activity's UI thread: it requests review info and launches the review flow only if that
 * request succeeds.
 */
package com.belvirex.toolkit;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class GooglePlayCore {
    /**
     * The JVM creates INSTANCE on the first getInstance call, so there is no explicit locking.
     */
    private static class SingletonInstance {
        private static final GooglePlayCore INSTANCE = new GooglePlayCore();
    }

    public static GooglePlayCore getInstance(){
        return SingletonInstance.INSTANCE;
    }

    public void launchGooglePlay(@NonNull Activity context){
        // With a null activity nothing runs and neither callback is called.
        if(context != null){
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        ReviewManager manager = ReviewManagerFactory.create(context);
                        Task<ReviewInfo> request = manager.requestReviewFlow();
                        // requestReviewFlow completes asynchronously; if it fails, the failure
                        // callback runs and no flow is launched.
                        request.addOnCompleteListener(task -> {
                            if(task.isSuccessful()){
                                ReviewInfo reviewInfo = task.getResult();
                                Task<Void> flow = manager.launchReviewFlow(context, reviewInfo);
                                // task1's result is not checked, so the finish callback runs on
                                // any completion of the flow.
                                flow.addOnCompleteListener(task1 -> FunctionLibrary.showPlayCoreReviveSuccessFinish());
                            }else{
                                FunctionLibrary.showPlayCoreReviveFaild();
                            }
                        });
                    }catch (Exception ignored){ }
                }
            });
        }
    }
}
