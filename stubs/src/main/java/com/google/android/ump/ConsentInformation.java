// Stand-in for the User Messaging Platform (UMP) SDK: the consent state, kept in the app's default
// preferences as the real SDK keeps it across sessions. An update needs a network (an active
// network with Wi-Fi, cellular or Ethernet transport), else it fails with an internet error.
// There is no consent server: a device whose locale country is in the EEA, the UK or Switzerland
// (or a test device forced to the EEA) needs consent, which the form gathers, and a privacy
// options entry point; elsewhere consent is not required.
package com.google.android.ump;

import standin.StandInNetwork;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ConsentInformation {
    public @interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN,
        NOT_REQUIRED,
        REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private static final String KEY_STATUS = "UMP_consentStatus";
    private static final String KEY_PRIVACY_OPTIONS = "UMP_privacyOptionsRequirementStatus";
    private static final Set<String> REGULATED_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO",
            "GB", "CH"));

    private final Context mContext;

    ConsentInformation(Context context) {
        mContext = context.getApplicationContext();
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!StandInNetwork.isOnline(mContext)) {
            main.post(() -> onFailure.onConsentInfoUpdateFailure(
                    new FormError(FormError.ErrorCode.INTERNET_ERROR, "No network connection")));
            return;
        }
        ConsentDebugSettings debugSettings = params != null ? params.getConsentDebugSettings() : null;
        int forced = debugSettings != null ? debugSettings.getForcedGeography() : ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
        boolean regulated;
        if (forced != ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED) {
            regulated = forced == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
        } else {
            String country = activity.getResources().getConfiguration().getLocales().get(0).getCountry();
            regulated = REGULATED_COUNTRIES.contains(country);
        }
        SharedPreferences.Editor editor = preferences().edit();
        if (regulated) {
            if (getConsentStatus() != ConsentStatus.OBTAINED) {
                editor.putInt(KEY_STATUS, ConsentStatus.REQUIRED);
            }
            editor.putString(KEY_PRIVACY_OPTIONS, PrivacyOptionsRequirementStatus.REQUIRED.name());
        } else {
            editor.putInt(KEY_STATUS, ConsentStatus.NOT_REQUIRED);
            editor.putString(KEY_PRIVACY_OPTIONS, PrivacyOptionsRequirementStatus.NOT_REQUIRED.name());
        }
        editor.commit();
        main.post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public boolean canRequestAds() {
        int status = getConsentStatus();
        return status == ConsentStatus.OBTAINED || status == ConsentStatus.NOT_REQUIRED;
    }

    public int getConsentStatus() {
        return preferences().getInt(KEY_STATUS, ConsentStatus.UNKNOWN);
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        try {
            return PrivacyOptionsRequirementStatus.valueOf(preferences().getString(KEY_PRIVACY_OPTIONS,
                    PrivacyOptionsRequirementStatus.UNKNOWN.name()));
        } catch (IllegalArgumentException e) {
            return PrivacyOptionsRequirementStatus.UNKNOWN;
        }
    }

    /** Stores the user's answer: the TCF purpose consents (11 purposes) and the OBTAINED status. */
    void storeAnswer(boolean consented) {
        preferences().edit()
                .putInt("IABTCF_gdprApplies", 1)
                .putString("IABTCF_PurposeConsents", consented ? "11111111111" : "00000000000")
                .putInt(KEY_STATUS, ConsentStatus.OBTAINED)
                .commit();
    }

}
