package com.belvirex.toolkit;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.cpp.AppActivity;

/**
 * Wraps the UMP consent state for one AdsController. Each method falls back to a default when the
 * consent information or the bound activity is missing.
 */
public class GoogleMobileAdsConsent {
    // Weak reference so the controller is not kept alive by this object.
    private final WeakReference<AdsController> mController;
    private final ConsentInformation mConsentInformation;
    /**
     * Set only when a consent info update succeeds, and stays UNKNOWN until then. getConsentStatus
     * reads the SDK live instead.
     */
    private final AtomicInteger mLastConsentStatus = new AtomicInteger(ConsentInformation.ConsentStatus.UNKNOWN);
    // Guards against showing the privacy options form more than once at a time.
    private final AtomicBoolean mShowingConsentForm = new AtomicBoolean(false);

    public GoogleMobileAdsConsent(@NonNull AdsController controller, @NonNull AppActivity activity) {
        mController = new WeakReference<>(controller);
        // Obtaining the consent information may throw. The field is then left null, and every
        // reader below falls back to a default instead of failing.
        ConsentInformation info = null;
        try {
            info = UserMessagingPlatform.getConsentInformation(activity);
        } catch (Exception ignored) {
        }
        mConsentInformation = info;
    }

    /**
     * Returns silently when the controller is gone or destroyed, or no activity is bound. In those
     * cases the listener is never called.
     */
    @MainThread
    private void loadAndShowConsentFormIfRequired(@NonNull OnConsentGatheringCompleteListener listener) {
        if (isDestroyed())
            return;

        AppActivity activity = getBindActivity();
        if (activity == null)
            return;

        try {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
                // Consent has been gathered or is not needed.
                if (formError != null) {
                    listener.consentGatheringComplete(formError);
                    return;
                }

                // With no form error but ads still not allowed, the listener is not notified at
                // all.
                if (canRequestAds()) {
                    listener.consentGatheringComplete(null);
                }
            });
        } catch (Exception ignored) {
        }
    }

    public boolean canRequestAds() {
        // Null consent information counts as permission to request ads.
        return mConsentInformation != null ? mConsentInformation.canRequestAds() : true;
    }

    /**
     * Only drops the controller reference. Afterwards isDestroyed is true and getBindActivity
     * returns null.
     */
    public void destroy() {
        mController.clear();
    }

    /**
     * Helper method to call the UMP SDK methods to request consent information and load/show a
     * consent form if necessary.
     */
    public void gatherConsent(@NonNull OnConsentGatheringCompleteListener listener) {
        try {
            AppActivity activity = getBindActivity();
            // Without a bound activity, neither listener callback is invoked.
            if (activity == null) {
                return;
            }

            ConsentRequestParameters params;
            // Test mode forces the EEA geography for the listed test device, so the consent flow
            // is exercised as for a European user.
            if (AdsManager.TEST_MODE) {
                ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                        .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                        .addTestDeviceHashedId("006F7C89692C4692D4947D3F89A80F99")
                        .build();
                params = new ConsentRequestParameters.Builder()
                        .setConsentDebugSettings(debugSettings)
                        .build();
            } else {
                params = new ConsentRequestParameters.Builder().build();
            }

            // The ConsentInformation is null if it could not be obtained in the constructor.
            if (mConsentInformation != null) {
                mConsentInformation.requestConsentInfoUpdate(
                        activity,
                        params,
                        () -> {
                            try {
                                // Recorded before any form is shown, so getLastConsentStatus holds
                                // the status from the update, not the one after the form.
                                mLastConsentStatus.set(getConsentStatus());
                                // running on UI thread because 'loadAndShowConsentFormIfRequired'
                                // must never be called off the main thread.
                                Activity currentActivity = getBindActivity();
                                if (currentActivity != null) {
                                    // The posted task holds this object only weakly. If it has
                                    // been collected by the time the task runs, the form is
                                    // skipped.
                                    WeakReference<GoogleMobileAdsConsent> consentRef = new WeakReference<>(this);
                                    currentActivity.runOnUiThread(() -> {
                                        GoogleMobileAdsConsent consent = consentRef.get();
                                        if (consent != null) {
                                            consent.loadAndShowConsentFormIfRequired(listener);
                                        }
                                    });
                                }
                            } catch (Exception ignored) {
                            }
                        },
                        formError -> listener.consentGatheringComplete(formError));
            } else {
                // Consent information is unavailable
                listener.consentGatheringFailure();
            }
        } catch (Exception e) {
            // Exceptions while building parameters or starting the request report failure.
            // Exceptions inside the success callback are swallowed instead.
            listener.consentGatheringFailure();
        }
    }

    public AppActivity getBindActivity() {
        AdsController controller = mController.get();
        return controller != null ? controller.getBindActivity() : null;
    }

    public int getConsentStatus() {
        return mConsentInformation != null ? mConsentInformation.getConsentStatus() : ConsentInformation.ConsentStatus.UNKNOWN;
    }

    /**
     * Reads the IAB TCF purpose string, one character per purpose. Index 0 must be exactly '1';
     * indexes 1 to 3 and 6 only need to be other than '0'. Example: "1111001111" gives true,
     * "1111001101" gives false (index 8 is '0'), and "1111001" gives true because purposes 9 and
     * 10 are absent.
     */
    public boolean getIsUserPurposeConsents() {
        AppActivity activity = getBindActivity();
        if (activity == null)
            return true;

        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

            // 1. Check if this is nil to avoid crash
            if (sharedPreferences == null) {
                // Null preferences give false, unlike the true default for a missing string.
                return false;
            }

            // 2. Check if the purpose consent is nil or not
            String value = sharedPreferences.getString("IABTCF_PurposeConsents", "");
            if (!value.isEmpty()) {
                int length = value.length();
                boolean isPurpose1 = value.charAt(0) == '1';

                // 3. Purposes 1, 2, 3, 4 and 7 must all be granted
                if (isPurpose1 && length >= 7 &&
                        value.charAt(1) != '0' &&
                        value.charAt(2) != '0' &&
                        value.charAt(3) != '0' &&
                        value.charAt(6) != '0') {

                    // 4. Purpose 9 (index 8) must not be denied
                    if (length >= 9 && value.charAt(8) == '0')
                        return false;

                    // 5. Purpose 10 (index 9) must not be denied
                    return !(length >= 10 && value.charAt(9) == '0');

                }

                // Required purposes not granted
                return false;
            }
        } catch (Exception ignored) {
        }

        // Get consent true by default
        return true;
    }

    public int getLastConsentStatus() {
        return mLastConsentStatus.get();
    }

    public boolean isDestroyed() {
        AdsController controller = mController.get();
        // A collected controller counts the same as a destroyed one.
        return controller == null || controller.isDestroyed();
    }

    /**
     * Helper method to indicate whether or not a privacy options entry point is required.
     */
    public boolean isPrivacyOptionsRequired() {
        return mConsentInformation != null && mConsentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Helper method to call the UMP SDK method to show the privacy options form.
     */
    @MainThread
    public void showPrivacyOptionsForm() {
        try {
            // compareAndSet checks and claims the showing flag in one step, so a second call
            // returns while a form is open.
            if (!isPrivacyOptionsRequired() || !mShowingConsentForm.compareAndSet(false, true))
                return;

            AppActivity activity = getBindActivity();
            if (activity == null) {
                // Released again, so a later request can show the form.
                mShowingConsentForm.set(false);
                return;
            }

            UserMessagingPlatform.showPrivacyOptionsForm(activity,
                    new ConsentForm.OnConsentFormDismissedListener() {
                        @Override
                        public void onConsentFormDismissed(@Nullable FormError formError) {
                            // Cleared before the error check, so a failed form does not block
                            // later attempts.
                            mShowingConsentForm.set(false);
                            if (formError != null)
                                return;

                            // The GDPR result is forwarded only after an error-free dismissal
                            // while the controller is alive.
                            if (!isDestroyed()) {
                                // Notify the controller of the updated consent
                                AdsController controller = mController.get();
                                if (controller != null) {
                                    controller.updateGDPRResult();
                                }
                            }
                        }
                    });
        } catch (Exception ignored) {
            mShowingConsentForm.set(false);
        }
    }

    /**
     * consentGatheringComplete receives null on success or the form error. consentGatheringFailure
     * covers missing consent information or a thrown setup step.
     */
    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(FormError error);

        void consentGatheringFailure();
    }
}
