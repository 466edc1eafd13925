/*
 * Bridges the native game layer and Android services through static entry points for ads,
 * purchases, leaderboards, cloud saves, realtime matches, analytics and remote config, with
 * results sent back through the native methods declared at the end, posted to the GL thread.
 * Shared state sits in static fields: a weak reference to the current AppActivity, helper
 * instances and a few flags. init must run first, because most methods go through getAppActivity
 * or the helpers and quietly do nothing while those are null. A locale check in init picks one of
 * two ad paths, a RussianAdHelper kept on the activity or the AdsManager singleton, and onDestroy
 * drops the activity and releases the helpers.
 */
package com.belvirex.toolkit;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.NonNull;

import blockpuzzle.new1010.jewelgames.puzzlegames.R;

import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.belvirex.toolkit.model.MatchItemData;
import com.belvirex.toolkit.model.RankItemData;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;

public class FunctionLibrary {
	
	/**
	 * Weak so that holding it here does not keep a finished activity alive; volatile so a write
	 * from setAppActivity or clearActivity is seen by the timer, UI and GL threads that read it
	 * through getAppActivity.
	 */
	private static volatile WeakReference<AppActivity> m_activityRef = null;
	/**
	 * Only checkRAM sets this, and init calls checkRAM only for the RU/ru locale, so on every
	 * other device it stays false; nothing in this class resets it.
	 */
	private static final AtomicBoolean m_isLowRam = new AtomicBoolean(false);
	/**
	 * Chooses the ad backend in every ad method here: true sends work to the activity's
	 * RussianAdHelper, false to AdsManager. init sets it when the first locale has country RU and
	 * language ru.
	 */
	private static final AtomicBoolean m_isRussian = new AtomicBoolean(false);
	public static GameServicesHelper m_gameservicesHelper = null;
	public static IAPHelper m_iapHelper = null;
	/**
	 * Created once per process by init; while it is null the getRemote* methods return their
	 * fallbacks.
	 */
	public static FirebaseRemoteConfig m_firebaseRemoteConfig = null;
	/**
	 * Becomes true after the first successful fetchAndActivate and never goes back to false here.
	 */
	public static boolean m_remoteConfigFetched = false;
	/**
	 * Created lazily by deleteCloudData, the sign-in methods and tryGetGoogleSave; the upload,
	 * useCloudData and activity-result methods only read it and do nothing while it is null.
	 */
	public static GameSaveHelper m_gameSaveHelper = null;
	/**
	 * Starts true and only init can turn it false; once false, the leaderboard and game-services
	 * entry points return at once and rate opens the market: URI instead of the web page.
	 */
	public static final AtomicBoolean m_isGooglePlayServicesAvailable = new AtomicBoolean(true);
	public static boolean m_enableLog = false;

	/**
	 * This and the other match methods forward directly to the RealtimeDatabaseManager singleton,
	 * with no activity, network or Play services check.
	 */
	public static void addMatchListener(final int type, final String userKey) {
		RealtimeDatabaseManager.getInstance().addMatchListener(type, userKey);
	}

	public static void changeAvatarFrameIndex(int type, String userKey, String userName, int frameIndex) {
		RealtimeDatabaseManager.getInstance().changeAvatarFrameIndex(type, userKey, userName, frameIndex);
	}

	public static void changeAvatarIndex(int type, String userKey, String userName, int avatarIndex) {
		RealtimeDatabaseManager.getInstance().changeAvatarIndex(type, userKey, userName, avatarIndex);
	}

	public static void changeUserName(int type, String userKey, String userName, String newUserName) {
		RealtimeDatabaseManager.getInstance().changeUserName(type, userKey, userName, newUserName);
	}

	/**
	 * The device counts as low-RAM when the platform flags it as such, or else when total memory
	 * is at most 3072 MiB. Any Exception or Error, including a missing activity or service, leaves
	 * the flag as it was.
	 */
	private static void checkRAM() {
		try {
			Context context = FunctionLibrary.getAppActivity();
			if (context != null) {
				ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				if (activityManager != null) {
					if (activityManager.isLowRamDevice()) {
						m_isLowRam.set(true);
					} else {
						ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
						activityManager.getMemoryInfo(memoryInfo);
						// Integer division by 1048576 gives whole MiB: 3221225472 bytes gives
						// 3072, which counts as low, while 4294967296 bytes gives 4096, which does
						// not.
						if (memoryInfo.totalMem / (1024 * 1024) <= 3072) {
							m_isLowRam.set(true);
						}
					}
				}
			}
		} catch (Exception | Error e) {
		}
	}

	/**
	 * The reference is both cleared and set to null, so getAppActivity returns null from then on,
	 * even if something else still holds the activity object.
	 */
	private static void clearActivity() {
		try {
			if (m_activityRef != null) {
				m_activityRef.clear();
				m_activityRef = null;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Copies str to the clipboard and reports success to the native layer. With no live activity
	 * nothing happens and nothing is reported. Any exception while copying, such as a null
	 * clipboard service, reports failure instead, but that report also needs a live activity,
	 * because runOnGLThread drops the runnable without one.
	 */
	public static void copyID(final String str) {
		try {
			Context context = FunctionLibrary.getAppActivity();
			if (context != null) {
				ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("label", str);
				clipboardManager.setPrimaryClip(clip);
				FunctionLibrary.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						FunctionLibrary.nativeOnCopySuc();
					}
				});
			}
		} catch (Exception e) {
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					FunctionLibrary.nativeOnCopyFailed();
				}
			});
		}
	}

	/**
	 * Waits delay milliseconds on a new Timer thread, then moves to the UI thread and asks the
	 * RussianAdHelper to load an interstitial. Outside the Russian path, or with no activity or
	 * helper when the timer fires, the call does nothing. Each call makes its own Timer.
	 */
	public static void delayLoadInterstitialAd(final long delay) {
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				FunctionLibrary.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AppActivity appActivity = FunctionLibrary.getAppActivity();
						if (appActivity != null) {
							if (FunctionLibrary.isRussian()) {
								RussianAdHelper russianAdHelper = appActivity.russianAdHelper;
								if (russianAdHelper != null) {
									russianAdHelper.loadInterstitialAd();
								}
							}
						}
					}
				});
			}
		};
		timer.schedule(task, delay);
	}

	/**
	 * The same as delayLoadInterstitialAd, but for a rewarded ad: a one-off Timer, a move to the
	 * UI thread, and a load only on the Russian path.
	 */
	public static void delayLoadRewardedAd(final long delay) {
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				FunctionLibrary.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AppActivity appActivity = FunctionLibrary.getAppActivity();
						if (appActivity != null) {
							if (FunctionLibrary.isRussian()) {
								RussianAdHelper russianAdHelper = appActivity.russianAdHelper;
								if (russianAdHelper != null) {
									russianAdHelper.loadRewardedAd();
								}
							}
						}
					}
				});
			}
		};
		timer.schedule(task, delay);
	}

	/**
	 * A connecting network counts as connected here, which differs from isNetworkAvailable. With
	 * no activity, isConnected stays false and the failure path runs, but onDeleteCloudDataFailed
	 * also needs the activity, so the native layer hears nothing. Any exception, including a null
	 * ConnectivityManager, also leads to the failure callback.
	 */
	public static void deleteCloudData() {
		boolean isConnected = false;
		try {
			Context context = FunctionLibrary.getAppActivity();
			if (context != null) {
				ConnectivityManager connManager =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
				if((networkInfo != null) && (networkInfo.isConnectedOrConnecting()))  {
					isConnected = true;
				}
			}
			if (isConnected) {
				if (m_gameSaveHelper == null) {
					m_gameSaveHelper = new GameSaveHelper();
				}
				m_gameSaveHelper.deleteGoogleSave();
			} else {
				onDeleteCloudDataFailed();
			}
		} catch (Exception e) {
			onDeleteCloudDataFailed();
		}
	}

	/**
	 * Clears every key in the Cocos2dx shared-preferences file. apply writes to disk in the
	 * background, so the file may still hold the old data for a short while after the method
	 * returns. No callback reaches the native layer, whether the clear works or fails.
	 */
	public static void deleteLocalData() {
		try {
			Context context = FunctionLibrary.getAppActivity();
			if (context != null) {
				SharedPreferences sp = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.clear();
				editor.apply();
			}
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Needs both a live activity and the config object from init, otherwise it does nothing. The
	 * listener is bound to the activity, and the Tasks API removes such listeners when the
	 * activity stops, so a fetch that ends after that never sets the flag.
	 */
	public static void fetchRemoteConfig() {
		AppActivity activity = FunctionLibrary.getAppActivity();
		if (activity != null) {
			FirebaseRemoteConfig remoteConfig = m_firebaseRemoteConfig;
			if (remoteConfig != null) {
				try {
					remoteConfig.fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
						@Override
						public void onComplete(@NonNull Task<Boolean> task) {
							if (task.isSuccessful()) {
								boolean updated = task.getResult();
								// Set on any successful completion, whether or not activation
								// changed any values.
								m_remoteConfigFetched = true;
							}
						}
					});
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Returns null when no activity was set, when it has been garbage-collected, or when it is
	 * finishing or destroyed. Callers treat null as "no usable activity" and skip their work.
	 */
	public static AppActivity getAppActivity() {
		try {
			if (m_activityRef != null) {
				AppActivity appActivity = m_activityRef.get();
				if (appActivity == null || appActivity.isFinishing() || appActivity.isDestroyed()) {
					return null;
				}
				return appActivity;
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * On the Russian path the height is 0 until initializeAD has put a helper on the activity, and
	 * also while no activity is live.
	 */
	public static int getBannerHeight() {
		if (isRussian()) {
			int height = 0;
			AppActivity activity = getAppActivity();
			if (activity != null) {
				RussianAdHelper russianAdHelper = activity.russianAdHelper;
				if (russianAdHelper != null) {
					height = russianAdHelper.getBannerHeight();
				}
			}
			return height;
		} else {
			return AdsManager.getInstance().getBannerHeight();
		}
	}

	public static boolean getIsRemoteConfigFetched() {
		return m_remoteConfigFetched;
	}

	/**
	 * The getters without a default return the library's value for the key, or false, 0 or the
	 * empty string before init has created the config.
	 */
	public static boolean getRemoteBool(String key) {
		if (m_firebaseRemoteConfig != null) {
			return m_firebaseRemoteConfig.getBoolean(key);
		}
		return false;
	}

	public static double getRemoteDouble(String key) {
		if (m_firebaseRemoteConfig != null) {
			return m_firebaseRemoteConfig.getDouble(key);
		}
		return 0;
	}

	public static int getRemoteInt(String key) {
		int value = 0;
		if (m_firebaseRemoteConfig != null) {
			// The cast keeps only the low 32 bits of the long, so 4294967301 (2^32 + 5) becomes 5,
			// and values outside the int range wrap around.
			value = (int) m_firebaseRemoteConfig.getLong(key);
		}
		return value;
	}

	public static String getRemoteString(String key) {
		if (m_firebaseRemoteConfig != null) {
			return m_firebaseRemoteConfig.getString(key);
		}
		return "";
	}

	/**
	 * Returns null when there is no live activity, or when initializeAD has not yet made the
	 * helper.
	 */
	public static RussianAdHelper getRussianAdHelper() {
		AppActivity activity = getAppActivity();
		if (activity != null) {
			RussianAdHelper russianAdHelper = activity.russianAdHelper;
			if (russianAdHelper != null) {
				return russianAdHelper;
			}
		}
		return null;
	}

	public static void goOffline() {
		RealtimeDatabaseManager.getInstance().goOffline();
	}

	public static void goOnline() {
		RealtimeDatabaseManager.getInstance().goOnline();
	}

	/**
	 * The activity is stored first, because checkRAM reads it through getAppActivity. Each setup
	 * step has its own try, so a failure in the Play services, locale or remote-config step does
	 * not stop the steps after it. The helper construction and AdsManager binding at the end are
	 * outside any try.
	 */
	public static void init(@NonNull AppActivity activity) {
		setAppActivity(activity);
		//check Google
		try {
			GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
			// 检测到运行设备不是Google Play系统时
			// 这说明你的游戏不能使用任何谷歌的游戏服务
			if (googleApiAvailability.isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
				m_isGooglePlayServicesAvailable.set(false);
			}
		} catch (Exception e) {
		}
		//check Russia
		try {
			String countryID = "";
			String languageID = "";
			// From API 24 the first locale in the user's list is used; older versions read the
			// single configuration locale. Both the country and the language must match: ru-RU
			// selects the Russian path, while ru-UA or en-RU do not.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				LocaleList localeList = activity.getResources().getConfiguration().getLocales();
				Locale locale = localeList.get(0);
				countryID = locale.getCountry();
				languageID = locale.getLanguage();
			} else {
				Locale locale = activity.getResources().getConfiguration().locale;
				countryID = locale.getCountry();
				languageID = locale.getLanguage();
			}
			if (countryID.equals("RU") && languageID.equals("ru")) {
				setIsRussian(true);
				// The RAM check runs only here, so isLowRam can be true only on the Russian path.
				checkRAM();
			}
		} catch (Exception e) {
		}
		//init RemoteConfig
		try {
			// The null check makes Remote Config setup and ResetTaichiTask run once per process,
			// even when init runs again for a new activity.
			if (m_firebaseRemoteConfig == null) {
				m_firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
				FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
						.setMinimumFetchIntervalInSeconds(3600) // 60 minutes
						.build();
				m_firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
				// Until a fetch has been activated, the getters return these XML defaults for the
				// keys the file defines.
				m_firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
				new ResetTaichiTask().execute();
			}
		} catch (Exception e) {
		}
		//init GameServicesHelper
		m_gameservicesHelper = new GameServicesHelper();
		//init IAP
		m_iapHelper = new IAPHelper();
		
		// Only the non-Russian path binds AdsManager here; the Russian path creates its helper
		// later, in initializeAD.
		if (!isRussian()) {
			AdsManager.getInstance().bind(activity);
		}
	}

	/**
	 * Does nothing without Play services. The helper's init runs on the UI thread and is skipped
	 * if init has not created the helper yet.
	 */
	public static void initGameServices() {
		if (!m_isGooglePlayServicesAvailable.get()) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameServicesHelper gameServicesHelper = m_gameservicesHelper;
				if (gameServicesHelper != null) {
					gameServicesHelper.init();
				}
			}
		});
	}

	/**
	 * On the Russian path, the first call creates the helper and stores it on the activity, where
	 * every other ad method looks for it. Later calls reuse it and only update the ad-removed flag
	 * before starting the initializer again. The other path ignores isAdRemoved and only
	 * initializes AdsManager.
	 */
	public static void initializeAD(final boolean isAdRemoved) {
		if (isRussian()) {
			GlobalExecutor.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						AppActivity activity = FunctionLibrary.getAppActivity();
						if (activity != null) {
							RussianAdHelper russianAdHelper = activity.russianAdHelper;
							if (russianAdHelper == null) {
								russianAdHelper = new RussianAdHelper();
								activity.russianAdHelper = russianAdHelper;
							}
							russianAdHelper.setAdRemoved(isAdRemoved);
							RussianAdInitializer.getInstance().initialize();
						}
					} catch (Exception e) {
					}
				}
			});
		} else {
			AdsManager.getInstance().initialize();
		}
	}

	/**
	 * Connects billing only after init has created the helper; before that, or after onDestroy,
	 * the call does nothing.
	 */
	public static void initializeIAP() {
		IAPHelper iapHelper = m_iapHelper;
		if (iapHelper != null) {
			iapHelper.connect();
		}
	}

	/**
	 * False before init and after onDestroy, because the helper field is null then.
	 */
	public static boolean isAuthenticated() {
		GameServicesHelper gameServicesHelper = m_gameservicesHelper;
		if (gameServicesHelper != null) {
			return gameServicesHelper.isAuthenticated();
		}
		return false;
	}

	/**
	 * On the Russian path this is false while there is no activity or helper.
	 */
	public static boolean isInterstitialAdLoaded() {
		if (isRussian()) {
			boolean isLoaded = false;
			AppActivity activity = getAppActivity();
			if (activity != null) {
				RussianAdHelper russianAdHelper = activity.russianAdHelper;
				if (russianAdHelper != null) {
					isLoaded = russianAdHelper.isInterstitialAdLoaded();
				}
			}
			return isLoaded;
		} else {
			return AdsManager.getInstance().isInterstitialAdLoaded();
		}
	}

	public static boolean isLowRam() {
		return m_isLowRam.get();
	}

	/**
	 * Decides by the current thread's name rather than by its Looper.
	 */
	public static boolean isMainThread() {
		String name = Thread.currentThread().getName();
		return name.equals("main");
	}

	/**
	 * Reads the application from CurrentActivity rather than getAppActivity, so it can answer
	 * while no activity is live. From API 29 only Wi-Fi or cellular transport counts, so a network
	 * that reports only other transports, such as Ethernet, gives false. Earlier versions require
	 * an active network that is connected and in state CONNECTED, so a connecting network gives
	 * false. Any exception also gives false.
	 */
	public static boolean isNetworkAvailable() {
		try {
			Context app = CurrentActivity.getApplication();
			if (app != null) {
				ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connectivityManager == null) {
					return false;
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					Network network = connectivityManager.getActiveNetwork();
					NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
					if (networkCapabilities == null) {
						return false;
					} else {
						return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
								networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
					}
				} else {
					NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
					if (networkInfo != null && networkInfo.isConnected()) {
						if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * Always false on the Russian path, which has no privacy options form here.
	 */
	public static boolean isPrivacyOptionsRequired() {
		if (!isRussian()) {
			return AdsManager.getInstance().isPrivacyOptionsRequired();
		}
		return false;
	}

	public static boolean isRewardedAdLoaded() {
		if (isRussian()) {
			boolean isLoaded = false;
			AppActivity activity = getAppActivity();
			if (activity != null) {
				RussianAdHelper russianAdHelper = activity.russianAdHelper;
				if (russianAdHelper != null) {
					isLoaded = russianAdHelper.isRewardedAdLoaded();
				}
			}
			return isLoaded;
		} else {
			return AdsManager.getInstance().isRewardedAdLoaded();
		}
	}

	public static boolean isRussian() {
		boolean isRussian = false;
		try {
			isRussian = m_isRussian.get();
		} catch (Exception e) {

		}
		return isRussian;
	}

	/**
	 * Joins only when both userKey and newUserName pass LDUtils.checkNotNull. Any exception is not
	 * passed on; it is logged as an f_log_exception analytics event with the value joinMatch.
	 */
	public static void joinMatch(final int type, final String userKey, final String newUserName, final int avatarIndex, final int avatarFrameIndex, final int score) {
		try {
			if (LDUtils.checkNotNull(userKey, newUserName)) {
				RealtimeDatabaseManager.getInstance().joinMatch(type, userKey, newUserName, avatarIndex, avatarFrameIndex, score);
			}
		} catch (Exception e) {
			FirebaseAnalyticsManager.getInstance().logEventSS("f_log_exception", "event_1", "joinMatch");
		}
	}

	/**
	 * Starts the in-app Play flow on the UI thread; nothing happens without a live activity.
	 */
	public static void launchGooglePlay() {
		try {
			AppActivity activity = FunctionLibrary.getAppActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						GooglePlayCore.getInstance().launchGooglePlay(activity);
					}
				});
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Compares Build.MODEL by exact, case-sensitive equality against a fixed list, built again on
	 * each call. Every model on this list is also on the liteAds list, so whenever limitAds is
	 * true, liteAds is true as well.
	 */
	public static boolean limitAds() {
		boolean isLimitAds = false;
		try {
			String model = Build.MODEL;
			List<String> limitAdsDevices = Arrays.asList("Lenovo TB-X306F", "LM-X120", "moto e5 play", "RMX2185",
			"Lenovo TB-8505F", "Redmi Go", "Nokia 2.3", "SH-01L", "moto e(7)", "Lenovo K12", "moto e(7) power",
			"Lenovo TB-X306X", "vivo 1929", "moto g pure", "F-02L");
			for (int i = 0; i < limitAdsDevices.size(); i++) {
				if (limitAdsDevices.get(i).equals(model)) {
					isLimitAds = true;
					break;
				}
			}
		} catch (Exception | Error e) {
		}
		return isLimitAds;
	}

	/**
	 * The same exact-match check as limitAds, over a longer list; an unknown model, or any
	 * Exception or Error, gives false.
	 */
	public static boolean liteAds() {
		boolean isLiteAds = false;
		try {
			String model = Build.MODEL;
			List<String> liteAdsDevices = Arrays.asList("Lenovo TB-8505F", "5033EP", "5033MP", "Nokia 2.3",
			"Lenovo TB-X306F", "Nokia 2.4", "LM-X120", "RMX2185", "moto e5 play", "Redmi Go", "Lenovo TB-X306X",
			"moto e(7)", "Lenovo K12", "moto e(7) power", "SH-01L", "vivo 2015", "vivo 1929", "vivo 2015_21",
			"SH-01K", "moto g pure", "Moto G (5S)", "F-02L", "vivo 1724", "vivo 1904", "RMX3063", "TECNO KC8",
			"LM-K410", "SHV43", "RMX1911", "SHV48", "Moto G (5)", "Moto G (5S) Plus", "moto g play (2021)",
			"moto g play (XT2093DL)", "RMX1811", "Nokia G10", "moto e6 play", "Mi A2", "LM-X520",
			"Lenovo TB-X505F", "moto g(6) play", "KYV48", "S5-SH", "moto e5", "moto g(8) play",
			"motorola one macro", "RMX3201", "V2026", "V2026_21", "V2042", "vivo 1727", "Redmi 7", "Redmi Y3",
			"ZTE Blade L210", "ZTE Blade L210RU");
			for (int i = 0; i < liteAdsDevices.size(); i++) {
				if (liteAdsDevices.get(i).equals(model)) {
					isLiteAds = true;
					break;
				}
			}
		} catch (Exception | Error e) {
		}
		return isLiteAds;
	}

	/**
	 * Returns at once without Play services; otherwise it starts LoadCenteredScoresTask from the
	 * UI thread. loadCenteredScoresInTask is the direct helper call, without the availability
	 * check or the thread change.
	 */
	public static void loadCenteredScores(final int leaderBoardKey, final int timePeriod) {
		if (!m_isGooglePlayServicesAvailable.get()) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new LoadCenteredScoresTask().execute(leaderBoardKey, timePeriod);
			}
		});
	}

	/**
	 * Calls the helper on the current thread; nothing happens before init or after onDestroy.
	 */
	public static void loadCenteredScoresInTask(final int leaderBoardKey, final int timePeriod) {
		GameServicesHelper gameServicesHelper = m_gameservicesHelper;
		if (gameServicesHelper != null) {
			gameServicesHelper.loadCenteredScores(leaderBoardKey, timePeriod);
		}
	}

	public static void loadInterstitialAd() {
		// 如果是俄罗斯版本, 会在 Java 侧自动加载
		if (!isRussian()) {
			AdsManager.getInstance().loadInterstitialAdFromGL();
		}
	}

	/**
	 * Follows the same pattern as loadCenteredScores, with elementIndex passed through to
	 * LoadMoreScoresTask.
	 */
	public static void loadMoreScores(final int leaderBoardKey, final int timePeriod, final int elementIndex) {
		if (!m_isGooglePlayServicesAvailable.get()) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new LoadMoreScoresTask().execute(leaderBoardKey, timePeriod, elementIndex);
			}
		});
	}

	public static void loadMoreScoresInTask(final int leaderBoardKey, final int timePeriod, final int elementIndex) {
		GameServicesHelper gameServicesHelper = m_gameservicesHelper;
		if (gameServicesHelper != null) {
			gameServicesHelper.loadMoreScores(leaderBoardKey, timePeriod, elementIndex);
		}
	}

	/**
	 * Follows the same pattern, starting LoadMyScoreTask from the UI thread when Play services are
	 * available.
	 */
	public static void loadMyScore(final int leaderBoardKey, final int timePeriod) {
		if (!m_isGooglePlayServicesAvailable.get()) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new LoadMyScoreTask().execute(leaderBoardKey, timePeriod);
			}
		});
	}

	public static void loadMyScoreInTask(final int leaderBoardKey, final int timePeriod) {
		GameServicesHelper gameServicesHelper = m_gameservicesHelper;
		if (gameServicesHelper != null) {
			gameServicesHelper.loadMyScore(leaderBoardKey, timePeriod);
		}
	}

	/**
	 * The event is dropped when the name fails LDUtils.checkNotNull.
	 */
	public static void logEvent(String eventName) {
		if (LDUtils.checkNotNull(eventName)) {
			FirebaseAnalyticsManager.getInstance().logEvent(eventName);
		}
	}

	/**
	 * All three strings must pass LDUtils.checkNotNull, or the event is dropped.
	 */
	public static void logEventSS(String eventName, String key, String value) {
		if (LDUtils.checkNotNull(eventName, key, value)) {
			FirebaseAnalyticsManager.getInstance().logEventSS(eventName, key, value);
		}
	}
	
	public static void logD(String tag, @NonNull String msg) {
	}

	public static void logInterstitialAdLoadError() {
	}
	
	/**
	 * Unlike the other game-services calls, this one does not check
	 * m_isGooglePlayServicesAvailable before posting to the UI thread.
	 */
	public static void loginGameServicesManual() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameServicesHelper gameServicesHelper = m_gameservicesHelper;
				if (gameServicesHelper != null) {
					gameServicesHelper.loginGameServicesManual();
				}
			}});
	}
	
    /**
     * Passes activity results to the Facebook CallbackManager kept by GameSaveHelper, which is how
     * a Facebook login returns its result. Results are dropped while the helper or its callback
     * manager is null.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        GameSaveHelper gameSaveHelper = m_gameSaveHelper;
        if (gameSaveHelper != null) {
            CallbackManager callbackManager = gameSaveHelper.callbackManager;
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Success and failure run the same two steps: goOn on the UI thread and a native callback on
     * the GL thread. The two posts go to different threads, so neither is ordered before the
     * other. Without a live activity both are dropped.
     */
    public static void onAuthenticatedFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameSaveHelper gameSaveHelper = m_gameSaveHelper;
                if (gameSaveHelper != null) {
                    gameSaveHelper.goOn();
                }
            }
        });
        Cocos2dxActivity activity = FunctionLibrary.getAppActivity();
        if (activity != null) {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnAuthenticatedFailed();
                }
            });
        }
    }
    public static void onAuthenticatedSuc() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameSaveHelper gameSaveHelper = m_gameSaveHelper;
                if (gameSaveHelper != null) {
                    gameSaveHelper.goOn();
                }
            }
        });
        Cocos2dxActivity activity = FunctionLibrary.getAppActivity();
        if (activity != null) {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnAuthenticatedSuc();
                }
            });
        }
    }
    /**
     * Goes through runOnGLThread, so the report is dropped without a live activity; the upload,
     * download and auto-sync callbacks below all work the same way.
     */
    public static void onAutoSyncUploadFailed() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnAutoSyncUploadFailed();
            }
        });
    }

    public static void onAutoSyncUploadSuc(final String saveID) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnAutoSyncUploadSuc(saveID);
            }
        });
    }

    /**
     * Sends the consumed product name to the native layer on the GL thread, if an activity is
     * live.
     */
    public static void onConsumeSuccess(final String skuName) {
        Cocos2dxActivity activity = FunctionLibrary.getAppActivity();
        if (activity != null) {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnConsumeSuccess(skuName);
                }
            });
        }
    }

    /**
     * Returns early without an activity, so deleteCloudData's failure report is lost when no
     * activity is live.
     */
    public static void onDeleteCloudDataFailed() {
        Cocos2dxActivity activity = FunctionLibrary.getAppActivity();
        if (activity == null) {
            return;
        }
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnDeleteCloudDataFailed();
            }
        });
    }

    public static void onDeleteCloudDataSuc() {
        Cocos2dxActivity activity = FunctionLibrary.getAppActivity();
        if (activity == null) {
            return;
        }
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnDeleteCloudDataSuc();
            }
        });
    }
	
	/**
	 * The activity is cleared first, so later lookups return null while the teardown runs. The
	 * Russian helper is released whenever one exists, whatever the flag says. IAP and game
	 * services are set to null, so their entry points do nothing until init runs again. The save
	 * helper, remote config and flags are kept.
	 */
	public static void onDestroy() {
		// Read before clearActivity: getAppActivity already reads a destroyed activity as null.
		AppActivity activity = m_activityRef != null ? m_activityRef.get() : null;
		clearActivity();
		if (!isRussian()) {
			AdsManager.getInstance().destroy();
		}
		if (activity != null) {
			RussianAdHelper russianAdHelper = activity.russianAdHelper;
			if (russianAdHelper != null) {
				russianAdHelper.onDestroy();
				activity.russianAdHelper = null;
			}
		}
		IAPHelper iapHelper = m_iapHelper;
		if (iapHelper != null) {
			iapHelper.onDestroy();
			m_iapHelper = null;
		}
		GameServicesHelper gamehelper = m_gameservicesHelper;
		if (gamehelper != null) {
			gamehelper.onDestroy();
			m_gameservicesHelper = null;
		}
	}

    /**
     * Passes the name to the native layer on the GL thread; it is dropped without a live activity.
     */
    public static void onGetPlayServicesName(final String playServicesName) {
        Cocos2dxActivity activity = FunctionLibrary.getAppActivity();
        if (activity != null) {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeonGetPlayServicesName(playServicesName);
                }
            });
        }
    }

	/**
	 * Posts through GlobalExecutor rather than this class's activity lookup, as do the other ad
	 * callbacks and updateBannerHeight.
	 */
	public static void onInterstitialAdClosed() {
		GlobalExecutor.runOnGLThread(FunctionLibrary::nativeOnInterstitialAdClosed);
	}

    /**
     * The rank data reaches the native layer as a JSON string, not as objects.
     */
    public static void onJoinMatchSuc(final int type, final String userKey, final String rankDataJson) {
        Cocos2dxActivity activity = FunctionLibrary.getAppActivity();
        if (activity != null) {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnJoinMatchSuc(type, userKey, rankDataJson);
                }
            });
        }
    }

    /**
     * The list is handed to the native method as it is, along with the request's key and period,
     * so the native side can match the result to its request.
     */
    public static void onLoadCenteredScores(final int leaderBoardKey, final int timePeriod, final List<RankItemData> rankList) {
        Cocos2dxActivity activity = FunctionLibrary.getAppActivity();
        if (activity != null) {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnLoadCenteredScores(leaderBoardKey, timePeriod, rankList);
                }
            });
        }
    }

    public static void onLoadMoreScores(final int leaderBoardKey, final int timePeriod, final int elementIndex, final List<RankItemData> rankList) {
        Cocos2dxActivity activity = FunctionLibrary.getAppActivity();
        if (activity != null) {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnLoadMoreScores(leaderBoardKey, timePeriod, elementIndex, rankList);
                }
            });
        }
    }

    public static void onLoadMyScore(final int leaderBoardKey, final int timePeriod, final RankItemData rankData) {
        Cocos2dxActivity activity = FunctionLibrary.getAppActivity();
        if (activity != null) {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnLoadMyScore(leaderBoardKey, timePeriod, rankData);
                }
            });
        }
    }

	/**
	 * AdsManager is paused only outside the Russian path, but a RussianAdHelper is paused whenever
	 * one exists on the activity.
	 */
	public static void onPause() {
		if (!isRussian()) {
			AdsManager.getInstance().pause();
		}
		AppActivity activity = getAppActivity();
		if (activity != null) {
			RussianAdHelper russianAdHelper = activity.russianAdHelper;
			if (russianAdHelper != null) {
				russianAdHelper.onPause();
			}
		}
	}

    public static void onPurchaseFailed() {
        Cocos2dxActivity activity = FunctionLibrary.getAppActivity();
        if (activity != null) {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnPurchaseFailed();
                }
            });
        }
    }
	
	/**
	 * Resumes ads in the same way as onPause, and then also resumes the game-services helper if it
	 * exists.
	 */
	public static void onResume() {
		if (!isRussian()) {
			AdsManager.getInstance().resume();
		}
		AppActivity activity = getAppActivity();
		if (activity != null) {
			RussianAdHelper russianAdHelper = activity.russianAdHelper;
			if (russianAdHelper != null) {
				russianAdHelper.onResume();
			}
		}
		GameServicesHelper gameServicesHelper = m_gameservicesHelper;
		if (gameServicesHelper != null) {
			gameServicesHelper.onResume();
		}
	}

	/**
	 * Calls exactly one of the two native callbacks, chosen by whether a reward was earned.
	 */
	public static void onRewardedAdClosed(boolean earnedReward) {
		if (earnedReward) {
			GlobalExecutor.runOnGLThread(FunctionLibrary::nativeOnEarnedRewarded);
		} else {
			GlobalExecutor.runOnGLThread(FunctionLibrary::nativeOnGiveUpRewarded);
		}
	}

	public static void onRewardedAdLoaded() {
		GlobalExecutor.runOnGLThread(FunctionLibrary::nativeOnRewardedAdLoaded);
	}

	/**
	 * Does nothing when there is no activity or no helper yet, for example if initializeAD has not
	 * run.
	 */
	public static void onRussianAdInitializationCompleted() {
		AppActivity activity = getAppActivity();
		if (activity != null) {
			RussianAdHelper russianAdHelper = activity.russianAdHelper;
			if (russianAdHelper != null) {
				russianAdHelper.onInitializeCompleted();
			}
		}
	}

    public static void onSyncDownloadFailed() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnSyncDownloadFailed();
            }
        });
    }

    /**
     * Passes the downloaded gold, stage and save id on to the native layer.
     */
    public static void onSyncDownloadSuc(final int gold, final int stage, final String saveID) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnSyncDownloadSuc(gold, stage, saveID);
            }
        });
    }
    public static void onSyncUploadFailed() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnSyncUploadFailed();
            }
        });
    }
    public static void onSyncUploadSuc(final String saveID) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnSyncUploadSuc(saveID);
            }
        });
    }

    public static void onUpdateMatchRankData(final int type, final List<MatchItemData> rankList) {
        Cocos2dxActivity activity = FunctionLibrary.getAppActivity();
        if (activity != null) {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnUpdateMatchRankData(type, rankList);
                }
            });
        }
    }
	
	/**
	 * Before init, or after onDestroy, the purchase is dropped without any failure callback.
	 */
	public static void purchase(String skuName) {
		IAPHelper iapHelper = m_iapHelper;
		if (iapHelper != null) {
			iapHelper.purchase(skuName);
		}
	}

	/**
	 * With Play services it opens the store's web page for this package; without them it opens a
	 * market: URI. If no app can handle the intent, the exception is ignored and the user sees
	 * nothing.
	 */
	public static void rate() {
		AppActivity activity = getAppActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					String packageName = activity.getPackageName();
					if(m_isGooglePlayServicesAvailable.get()) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
						activity.startActivity(intent);
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri uriMarket = Uri.parse("market://details?id=" + packageName);
						intent.setData(uriMarket);
						activity.startActivity(intent);
					}
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * On the Russian path only the banner is removed through the helper; otherwise
	 * AdsManager.removeAds is called.
	 */
	public static void removeBanner() {
		if (isRussian()) {
			GlobalExecutor.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AppActivity activity = FunctionLibrary.getAppActivity();
					if (activity != null) {
						RussianAdHelper russianAdHelper = activity.russianAdHelper;
						if (russianAdHelper != null) {
							russianAdHelper.removeBannerByIAP();
						}
					}
				}
			});
		} else {
			AdsManager.getInstance().removeAds();
		}
	}

	public static void removeMatchListener(final int type, final String userKey) {
		RealtimeDatabaseManager.getInstance().removeMatchListener(type, userKey);
	}

	/**
	 * Drops the runnable without any signal when there is no live activity or the runnable is
	 * null. It catches Error as well as Exception, so a failure in the engine call does not reach
	 * the caller.
	 */
	public static void runOnGLThread(Runnable runnable) {
		try {
			Cocos2dxActivity cocos2dxActivity = getAppActivity();
			if (cocos2dxActivity != null) {
				if (runnable != null) {
					cocos2dxActivity.runOnGLThread(runnable);
				}
			}
		} catch (Exception | Error e) {

		}
	}

	/**
	 * Activity.runOnUiThread runs the runnable at once if the caller is already on the UI thread,
	 * and otherwise posts it; with no live activity it is dropped.
	 */
	public static void runOnUiThread(Runnable runnable) {
		try {
			Activity activity = FunctionLibrary.getAppActivity();
			if (activity != null) {
				if (runnable != null) {
					activity.runOnUiThread(runnable);
				}
			}
		} catch (Exception | Error e) {

		}
	}

	/**
	 * Builds an ACTION_SENDTO mail intent with a fixed subject and a body holding the device model
	 * and OS release, and shows it in a chooser with an empty title. If no app can handle it, the
	 * exception is ignored.
	 */
	public static void sendEmail() {
		AppActivity activity = FunctionLibrary.getAppActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					String mailto = "mailto:" + "support@studio.example";
					Uri uri = Uri.parse(mailto);
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					intent.putExtra(Intent.EXTRA_SUBJECT, "Block Puzzle");
					intent.putExtra(Intent.EXTRA_TEXT, "(" + Build.MODEL + ", " + Build.VERSION.RELEASE + ")");
					activity.startActivity(Intent.createChooser(intent, ""));
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * Replaces the previous reference without clearing it; a null activity makes getAppActivity
	 * return null.
	 */
	public static void setAppActivity(AppActivity activity) {
		try {
			m_activityRef = new WeakReference<>(activity);
		} catch (Exception e) {

		}
	}

	/**
	 * On the Russian path the change runs on the UI thread and needs a live activity and helper;
	 * otherwise AdsManager handles it directly.
	 */
	public static void setBannerVisible(final boolean visible) {
		if (isRussian()) {
			GlobalExecutor.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AppActivity activity = FunctionLibrary.getAppActivity();
					if (activity != null) {
						RussianAdHelper russianAdHelper = activity.russianAdHelper;
						if (russianAdHelper != null) {
							russianAdHelper.setBannerVisible(visible);
						}
					}
				}
			});
		} else {
			AdsManager.getInstance().setBannerVisible(visible);
		}
	}

	public static void setIsRussian(boolean isRussian) {
		try {
			m_isRussian.set(isRussian);
		} catch (Exception e) {

		}
	}
	
	/**
	 * Shares a fixed plain-text message with a store link through the system chooser, on the UI
	 * thread.
	 */
	public static void share() {
		AppActivity activity = getAppActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					String shareText = "I'm Playing Block Puzzle, Free Download and Play it Now. \nhttps://play.google.com/store/apps/details?id=blockpuzzle.new1010.jewelgames.puzzlegames";
					intent.putExtra(Intent.EXTRA_TEXT, shareText);
					intent.setType("text/plain");
					Intent chooserIntent = Intent.createChooser(intent, null);
					activity.startActivity(chooserIntent);
				} catch (Exception e) {
	
				}
			}
		});
	}

	/**
	 * On the Russian path the show runs on the UI thread and is skipped when there is no helper;
	 * otherwise it goes straight to AdsManager.
	 */
	public static void showInterstitialAd() {
		if (isRussian()) {
			GlobalExecutor.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AppActivity activity = FunctionLibrary.getAppActivity();
					if (activity != null) {
						RussianAdHelper russianAdHelper = activity.russianAdHelper;
						if (russianAdHelper != null) {
							russianAdHelper.showInterstitialAd();
						}
					}
				}
			});
		} else {
			AdsManager.getInstance().showInterstitialAd();
		}
	}

	/**
	 * Logs a failed show only once the active ad SDK has finished initializing, so failures before
	 * that are not counted. A working network is logged as no fill, and no network as a network
	 * failure. On the Russian path a missing activity or helper means nothing is logged.
	 */
	public static void showInterstitialAdFail() {
		if (isRussian()) {
			AppActivity activity = getAppActivity();
			if (activity != null) {
				RussianAdHelper russianAdHelper = activity.russianAdHelper;
				if (russianAdHelper != null) {
					if (russianAdHelper.isSdkInitializeCompleted()) {
						if (isNetworkAvailable()) {
							logEventSS("f_show_INT", "event_1", "fail_nofill");
						} else {
							logEventSS("f_show_INT", "event_1", "fail_network");
						}
					}
				}
			}
		} else {
			if (AdsManager.getInstance().isSdkInitializeCompleted()) {
				if (isNetworkAvailable()) {
					logEventSS("f_show_INT", "event_1", "fail_nofill");
				} else {
					logEventSS("f_show_INT", "event_1", "fail_network");
				}
			}
		}
	}

	public static void showInterstitialAdSuc() {
		logEventSS("f_show_INT", "event_1", "suc");
	}

    /**
     * Passes the in-app Play flow result to the native layer through runOnGLThread; the success
     * case below does the same.
     */
    public static void showPlayCoreReviveFaild() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnPlayCoreReviveFaild();
            }
        });
    }

    public static void showPlayCoreReviveSuccessFinish() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnPlayCoreReviveSuccessFinish();
            }
        });
    }

	/**
	 * Does nothing on the Russian path.
	 */
	public static void showPrivacyOptionsForm() {
		if (!isRussian()) {
			AdsManager.getInstance().showPrivacyOptionsForm();
		}
	}
	
	/**
	 * Opens the privacy policy page through an ACTION_VIEW intent on the UI thread; the terms
	 * method below works the same way.
	 */
	public static void showPrivacyPolicy() {
		AppActivity activity = getAppActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = "https://www.studio.example/PrivacyPolicy.html";
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					activity.startActivity(intent);
				} catch (Exception e) {
					
				}
			}
		});
	}

	/**
	 * Follows the same split as showInterstitialAd, for rewarded ads.
	 */
	public static void showRewardedAd() {
		if (isRussian()) {
			GlobalExecutor.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AppActivity activity = FunctionLibrary.getAppActivity();
					if (activity != null) {
						RussianAdHelper russianAdHelper = activity.russianAdHelper;
						if (russianAdHelper != null) {
							russianAdHelper.showRewardedAd();
						}
					}
				}
			});
		} else {
			AdsManager.getInstance().showRewardedAd();
		}
	}
	
	public static void showTermsOfService() {
		AppActivity activity = getAppActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = "https://www.studio.example/TermsOfUse.html";
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					activity.startActivity(intent);
				} catch (Exception e) {
					
				}
			}
		});
	}

    /**
     * Creates the save helper on the UI thread if it is missing, then starts the Facebook sign-in
     * there; without a live activity nothing happens.
     */
    public static void signWithFacebook() {
        Activity activity = getAppActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_gameSaveHelper == null) {
                    m_gameSaveHelper = new GameSaveHelper();
                }
                m_gameSaveHelper.signWithFacebook();
            }
        });
    }

    /**
     * Works like signWithFacebook, but for Google sign-in.
     */
    public static void signWithGoogle() {
        Activity activity = getAppActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_gameSaveHelper == null) {
                    m_gameSaveHelper = new GameSaveHelper();
                }
                m_gameSaveHelper.signWithGoogle();
            }
        });
    }

	public static void submitMatchScore(final int type, final String userKey, final String userName, final int score) {
		RealtimeDatabaseManager.getInstance().submitMatchScore(type, userKey, userName, score);
	}
	
	/**
	 * Returns at once without Play services; otherwise it submits on the UI thread if the
	 * game-services helper exists.
	 */
	public static void submitScore(final int leaderBoardKey, final int updateScore) {
		if (!m_isGooglePlayServicesAvailable.get()) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameServicesHelper gameServicesHelper = m_gameservicesHelper;
				if (gameServicesHelper != null) {
					gameServicesHelper.submitScore(leaderBoardKey, updateScore);
				}
			}
		});
	}

	/**
	 * Logs the named event with an empty value map, using the application context; any Exception
	 * or Error is ignored.
	 */
	public static void trackAFEvent(final String eventName) {
		AppActivity app = FunctionLibrary.getAppActivity();
		if (app != null) {
			try {
				Context context = app.getApplicationContext();
				AppsFlyerLib appsflyer = AppsFlyerLib.getInstance();
				if (appsflyer != null && context != null) {
					Map<String, Object> eventValue = new HashMap<String, Object>();
					appsflyer.logEvent(context, eventName, eventValue);
				}
			} catch (Exception | Error e) {
			}
        }
    }
	
	/**
	 * Logs a purchase event using the library's standard revenue, content type, content id and
	 * currency keys; loc fills the content type and skuName the content id.
	 */
	public static void trackAFRevenue(final double revenue, final String loc, final String skuName, final String currencyCode) {
		AppActivity app = FunctionLibrary.getAppActivity();
		if (app != null) {
			try {
				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put("af_revenue", revenue);
				eventValue.put("af_content_type", loc);
				eventValue.put("af_content_id", skuName);
				eventValue.put("af_currency", currencyCode);
				Context context = app.getApplicationContext();
				AppsFlyerLib appsflyer = AppsFlyerLib.getInstance();
				if (appsflyer != null && context != null) {
					appsflyer.logEvent(context, AFInAppEventType.PURCHASE, eventValue);
				}
			} catch (Exception | Error e) {
			}
        }
    }

    /**
     * Unlike the sign-in methods, this creates the helper on the calling thread, not on the UI
     * thread.
     */
    public static void tryGetGoogleSave() {
        if(m_gameSaveHelper != null) {
            m_gameSaveHelper.tryGetGoogleSave();
        } else {
            m_gameSaveHelper = new GameSaveHelper();
            m_gameSaveHelper.tryGetGoogleSave();
        }
    }

	/**
	 * Sends the new banner height to the native layer on the GL thread.
	 */
	public static void updateBannerHeight(int height) {
		GlobalExecutor.runOnGLThread(()-> nativeUpdateBannerHeight(height));
	}

    /**
     * Does nothing until a sign-in or tryGetGoogleSave has created the save helper; the Google
     * upload and useCloudData below behave the same way.
     */
    public static void uploadLocalDataWithFacebook() {
        GameSaveHelper gameSaveHelper = m_gameSaveHelper;
        if (gameSaveHelper != null) {
            gameSaveHelper.uploadLocalDataWithFacebook();
        }
    }

    public static void uploadLocalDataWithGoogle() {
        GameSaveHelper gameSaveHelper = m_gameSaveHelper;
        if (gameSaveHelper != null) {
            gameSaveHelper.uploadLocalDataWithGoogle();
        }
    }
    public static void useCloudData() {
        GameSaveHelper gameSaveHelper = m_gameSaveHelper;
        if (gameSaveHelper != null) {
            gameSaveHelper.useCloudData();
        }
    }

    /**
     * Skipped on the Russian path; otherwise passed on to AdsManager.
     */
    public static void warmStart() {
    	if (isRussian()) {
    		return;
		}
    	AdsManager.getInstance().warmStart();
	}
	
	/**
	 * The default applies only while the config is null. Once init has created it, a key with no
	 * value gives the library's own static default (false, 0 or the empty string), not
	 * defaultValue.
	 */
	public static boolean getRemoteBool(String key, boolean defaultValue) {
		boolean value = defaultValue;
		if (m_firebaseRemoteConfig != null) {
			value = m_firebaseRemoteConfig.getBoolean(key);
		}
		return value;
	}

	/**
	 * The same long-to-int truncation as getRemoteInt(String) applies.
	 */
	public static int getRemoteInt(String key, int defaultValue) {
		int value = defaultValue;
		if (m_firebaseRemoteConfig != null) {
			value = (int) m_firebaseRemoteConfig.getLong(key);
		}
		return value;
	}

	public static String getRemoteString(String key, String defaultValue) {
		String value = defaultValue;
		if (m_firebaseRemoteConfig != null) {
			value = m_firebaseRemoteConfig.getString(key);
		}
		return value;
	}

    /**
     * These are implemented in the native library through JNI; the on* wrappers above call them on
     * the GL thread through runOnGLThread or GlobalExecutor.
     */
    public static native void nativeOnAuthenticatedFailed();
    public static native void nativeOnAuthenticatedSuc();
    public static native void nativeOnAutoSyncUploadFailed();
    public static native void nativeOnAutoSyncUploadSuc(String saveID);
    public static native void nativeOnConsumeSuccess(String skuName);
    public static native void nativeOnCopyFailed();
    public static native void nativeOnCopySuc();
    public static native void nativeOnDeleteCloudDataFailed();
    public static native void nativeOnDeleteCloudDataSuc();
	public static native void nativeOnEarnedRewarded();
	public static native void nativeOnGiveUpRewarded();
	public static native void nativeOnInterstitialAdClosed();
    public static native void nativeOnJoinMatchSuc(int type, String userKey, String rankDataJson);
    public static native void nativeOnLoadCenteredScores(int leaderboardKey, int timePeriod, List<RankItemData> rankList);
    public static native void nativeOnLoadMoreScores(int leaderboardKey, int timePeriod, int elementIndex, List<RankItemData> rankList);
    public static native void nativeOnLoadMyScore(int leaderboardKey, int timePeriod, RankItemData rankData);
    public static native void nativeOnPlayCoreReviveFaild();
    public static native void nativeOnPlayCoreReviveSuccessFinish();
    public static native void nativeOnPurchaseFailed();
	public static native void nativeOnRewardedAdLoaded();
    public static native void nativeOnSyncDownloadFailed();
    public static native void nativeOnSyncDownloadSuc(int gold, int stage, String saveID);
    public static native void nativeOnSyncUploadFailed();
    public static native void nativeOnSyncUploadSuc(String saveID);
    public static native void nativeOnUpdateMatchRankData(int type, List<MatchItemData> rankList);
	public static native void nativeonGetPlayServicesName(String playServicesName);
	public static native void nativeUpdateBannerHeight(int height);
}
