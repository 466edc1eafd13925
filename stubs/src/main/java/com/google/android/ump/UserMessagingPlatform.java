// Stand-in for the User Messaging Platform (UMP) SDK: the consent and privacy options forms are a
// plain dialog asking "Consent" or "Do not consent"; the answer is stored as the real form stores
// it (TCF purpose consents in the default preferences) and the dismissal arrives later on the main
// looper.
package com.google.android.ump;

import standin.StandInNetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    /** Shows the consent form only while consent is required; otherwise it is dismissed at once. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation information = getConsentInformation(activity);
        if (information.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
            post(() -> listener.onConsentFormDismissed(null));
            return;
        }
        showForm(activity, information, listener);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation information = getConsentInformation(activity);
        if (information.getPrivacyOptionsRequirementStatus() != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            post(() -> listener.onConsentFormDismissed(new FormError(FormError.ErrorCode.INVALID_OPERATION,
                    "Privacy options form is not required")));
            return;
        }
        showForm(activity, information, listener);
    }

    private static void showForm(Activity activity, ConsentInformation information, ConsentForm.OnConsentFormDismissedListener listener) {
        if (!StandInNetwork.isOnline(activity)) {
            post(() -> listener.onConsentFormDismissed(new FormError(FormError.ErrorCode.INTERNET_ERROR,
                    "No network connection")));
            return;
        }
        post(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                listener.onConsentFormDismissed(new FormError(FormError.ErrorCode.INVALID_OPERATION,
                        "The activity is gone"));
                return;
            }
            new AlertDialog.Builder(activity)
                    .setTitle("Your privacy")
                    .setMessage("This app and its partners ask to use your data for personalised ads.")
                    .setCancelable(false)
                    .setPositiveButton("Consent", (dialog, which) -> answer(information, true, listener))
                    .setNegativeButton("Do not consent", (dialog, which) -> answer(information, false, listener))
                    .show();
        });
    }

    private static void answer(ConsentInformation information, boolean consented, ConsentForm.OnConsentFormDismissedListener listener) {
        information.storeAnswer(consented);
        post(() -> listener.onConsentFormDismissed(null));
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
