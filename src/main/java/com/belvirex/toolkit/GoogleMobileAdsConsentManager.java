package com.belvirex.toolkit;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.cpp.AppActivity;

/**
 * Process-wide variant holding a single instance. Its consent information comes from
 * CurrentActivity.getApplication when that instance is first created.
 */
public class GoogleMobileAdsConsentManager {
    /**
     * Nothing catches a failure here, so it escapes from the first getInstance call.
     */
    private final ConsentInformation m_consentInformation = UserMessagingPlatform.getConsentInformation(CurrentActivity.getApplication());

    /**
     * A plain boolean, relying on showPrivacyOptionsForm running on the main thread.
     */
    private boolean m_showingConsentForm = false;

    private final AtomicInteger LAST_CONSENT_STATUS = new AtomicInteger(ConsentInformation.ConsentStatus.UNKNOWN);

    private GoogleMobileAdsConsentManager() {
    }

    /**
     * The Holder class creates the instance lazily on first call, and class loading makes that
     * thread-safe.
     */
    public static GoogleMobileAdsConsentManager getInstance() {
        return Holder.INSTANCE;
    }

    private void loadAndShowConsentFormIfRequired(OnConsentGatheringCompleteListener listener) {
        try {
            AppActivity activity = FunctionLibrary.getAppActivity();
            if (activity != null) {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
                    // Consent has been gathered or is not needed.
                    if (formError != null) {
                        listener.consentGatheringComplete(formError);
                        return;
                    }

                    // With no form error the listener is told too; it checks canRequestAds itself.
                    listener.consentGatheringComplete(null);
                });
            }
        } catch (Exception e) {}
    }

    /**
     * Whether ads can be requested under the current consent state.
     */
    public boolean canRequestAds() {
        return m_consentInformation.canRequestAds();
    }

    /**
     * Helper method to call the UMP SDK methods to request consent information and load/show a
     * consent form if necessary.
     */
    public void gatherConsent(Activity activity, OnConsentGatheringCompleteListener listener) {
        // For testing purposes, force a DebugGeography of EEA.
        ConsentRequestParameters params;
        // Test mode forces the EEA geography for the listed test device.
        if (AdmobManager.TEST_MODE) {
            ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                    .addTestDeviceHashedId("006F7C89692C4692D4947D3F89A80F99")
                    .build();
            params = new ConsentRequestParameters
                    .Builder()
                    .setConsentDebugSettings(debugSettings)
                    .build();
        } else {
            params = new ConsentRequestParameters
                    .Builder()
                    .build();
        }

        m_consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    try {
                        // Captured before the form is shown, so it reflects the status from the
                        // update.
                        LAST_CONSENT_STATUS.set(getConsentStatus());
                        // Posted to the UI thread because the form must be loaded and shown on the
                        // main thread.
                        GlobalExecutor.runOnUiThread(() -> loadAndShowConsentFormIfRequired(listener));
                    } catch (Exception e) {}
                },
                e -> listener.consentGatheringComplete(e));
    }

    public int getConsentStatus() {
        return m_consentInformation.getConsentStatus();
    }

    /**
     * Same rules as the per-controller class: index 0 must be '1', indexes 1 to 3 and 6 not '0',
     * and indexes 8 and 9 not '0' when present. "1111001111" gives true. An empty or missing
     * string, or any exception, gives true.
     */
    public boolean getIsUserPurposeConsents() {
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(FunctionLibrary.getAppActivity());

            // 1. Check if this is nil to avoid crash
            if (sharedPreferences == null) {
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
        } catch (Exception e) {}

        // Get consent true by default
        return true;
    }

    public int getLastConsentStatus() {
        try {
            return LAST_CONSENT_STATUS.get();
        } catch (Exception e) {}
        return ConsentInformation.ConsentStatus.UNKNOWN;
    }

    /**
     * Helper method to indicate whether or not a privacy options entry point is required.
     */
    public boolean isPrivacyOptionsRequired() {
        return m_consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Helper method to call the UMP SDK method to show the privacy options form.
     */
    @MainThread
    public void showPrivacyOptionsForm() {
        try {
            // Returns when no entry point is required or a form is already showing.
            if (!isPrivacyOptionsRequired() || m_showingConsentForm)
                return;

            m_showingConsentForm = true;
            AppActivity activity = FunctionLibrary.getAppActivity();
            if (activity != null) {
                UserMessagingPlatform.showPrivacyOptionsForm(activity,
                        new ConsentForm.OnConsentFormDismissedListener() {

                            @Override
                            public void onConsentFormDismissed(@Nullable FormError formError) {
                                // Cleared before the error check, so a failed form does not block
                                // later attempts.
                                m_showingConsentForm = false;
                                if (formError != null)
                                    return;

                                // The GDPR result is sent on the ad thread only after an
                                // error-free dismissal.
                                GlobalExecutor.runOnAdThread(AdmobManager.getInstance()::sendGDPRResult);
                            }
                        });
            } else {
                m_showingConsentForm = false;
            }
        } catch (Exception e) {
            m_showingConsentForm = false;
        }
    }

    private static class Holder {
        static final GoogleMobileAdsConsentManager INSTANCE = new GoogleMobileAdsConsentManager();
    }

    /**
     * Has a single callback. Errors from the update and from the form both arrive as the FormError
     * argument.
     */
    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(FormError error);
    }
}
