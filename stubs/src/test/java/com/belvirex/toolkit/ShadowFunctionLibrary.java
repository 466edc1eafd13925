// Stand-in for the native C++ game: a Robolectric shadow of every native method of
// FunctionLibrary, registered in src/test/resources/robolectric.properties. Each call prints one
// line (the method's name and its arguments, lists item by item) and is kept in order for the
// start and the tests to read.
package com.belvirex.toolkit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvirex.toolkit.model.MatchItemData;
import com.belvirex.toolkit.model.RankItemData;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FunctionLibrary.class)
public class ShadowFunctionLibrary {
    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            StringBuilder line = new StringBuilder(name).append('(');
            for (int i = 0; i < args.length; i++) {
                line.append(i == 0 ? "" : ", ").append(format(args[i]));
            }
            return line.append(')').toString();
        }
    }

    private static final List<Call> CALLS = new ArrayList<>();

    private static void record(String name, Object... args) {
        Call call = new Call(name, args);
        System.out.println("[game] " + call);
        synchronized (CALLS) {
            CALLS.add(call);
        }
    }

    // Plain values as they are; lists item by item; the game's row classes by their fields.
    static String format(Object value) {
        if (value instanceof List) {
            StringBuilder items = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                items.append(items.length() == 1 ? "" : ", ").append(format(item));
            }
            return items.append(']').toString();
        }
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        StringBuilder fields = new StringBuilder("{");
        for (Field field : value.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            try {
                field.setAccessible(true);
                fields.append(fields.length() == 1 ? "" : ", ").append(field.getName()).append('=').append(field.get(value));
            } catch (Exception ignore) {
            }
        }
        return fields.append('}').toString();
    }

    public static List<Call> calls() {
        synchronized (CALLS) {
            return new ArrayList<>(CALLS);
        }
    }

    public static void reset() {
        synchronized (CALLS) {
            CALLS.clear();
        }
    }

    /** The first recorded call of that name, idling the main looper until it comes; null on timeout. */
    public static Call await(String name, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (Call call : calls()) {
                if (call.name.equals(name)) return call;
            }
            if (System.currentTimeMillis() > end) return null;
            idle(20);
        }
    }

    /** Idles the main looper repeatedly for about that long, so background threads can finish. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Robolectric runs this body instead of FunctionLibrary's method with the same name and
     * parameters, and this one and each shadow method below only record the call and return, so
     * the arguments are never handed on to the shadowed method or to anything it would reach, and
     * a test sees them only through calls() and await.
     */
    @Implementation
    protected static void nativeOnAuthenticatedFailed() {
        record("nativeOnAuthenticatedFailed");
    }

    @Implementation
    protected static void nativeOnAuthenticatedSuc() {
        record("nativeOnAuthenticatedSuc");
    }

    @Implementation
    protected static void nativeOnAutoSyncUploadFailed() {
        record("nativeOnAutoSyncUploadFailed");
    }

    @Implementation
    protected static void nativeOnAutoSyncUploadSuc(String saveID) {
        record("nativeOnAutoSyncUploadSuc", saveID);
    }

    @Implementation
    protected static void nativeOnConsumeSuccess(String skuName) {
        record("nativeOnConsumeSuccess", skuName);
    }

    @Implementation
    protected static void nativeOnCopyFailed() {
        record("nativeOnCopyFailed");
    }

    @Implementation
    protected static void nativeOnCopySuc() {
        record("nativeOnCopySuc");
    }

    @Implementation
    protected static void nativeOnDeleteCloudDataFailed() {
        record("nativeOnDeleteCloudDataFailed");
    }

    @Implementation
    protected static void nativeOnDeleteCloudDataSuc() {
        record("nativeOnDeleteCloudDataSuc");
    }

    @Implementation
    protected static void nativeOnEarnedRewarded() {
        record("nativeOnEarnedRewarded");
    }

    @Implementation
    protected static void nativeOnGiveUpRewarded() {
        record("nativeOnGiveUpRewarded");
    }

    @Implementation
    protected static void nativeOnInterstitialAdClosed() {
        record("nativeOnInterstitialAdClosed");
    }

    @Implementation
    protected static void nativeOnJoinMatchSuc(int type, String userKey, String rankDataJson) {
        record("nativeOnJoinMatchSuc", type, userKey, rankDataJson);
    }

    @Implementation
    protected static void nativeOnLoadCenteredScores(int leaderboardKey, int timePeriod, List<RankItemData> rankList) {
        record("nativeOnLoadCenteredScores", leaderboardKey, timePeriod, rankList);
    }

    @Implementation
    protected static void nativeOnLoadMoreScores(int leaderboardKey, int timePeriod, int elementIndex, List<RankItemData> rankList) {
        record("nativeOnLoadMoreScores", leaderboardKey, timePeriod, elementIndex, rankList);
    }

    @Implementation
    protected static void nativeOnLoadMyScore(int leaderboardKey, int timePeriod, RankItemData rankData) {
        record("nativeOnLoadMyScore", leaderboardKey, timePeriod, rankData);
    }

    @Implementation
    protected static void nativeOnPlayCoreReviveFaild() {
        record("nativeOnPlayCoreReviveFaild");
    }

    @Implementation
    protected static void nativeOnPlayCoreReviveSuccessFinish() {
        record("nativeOnPlayCoreReviveSuccessFinish");
    }

    @Implementation
    protected static void nativeOnPurchaseFailed() {
        record("nativeOnPurchaseFailed");
    }

    @Implementation
    protected static void nativeOnRewardedAdLoaded() {
        record("nativeOnRewardedAdLoaded");
    }

    @Implementation
    protected static void nativeOnSyncDownloadFailed() {
        record("nativeOnSyncDownloadFailed");
    }

    @Implementation
    protected static void nativeOnSyncDownloadSuc(int gold, int stage, String saveID) {
        record("nativeOnSyncDownloadSuc", gold, stage, saveID);
    }

    @Implementation
    protected static void nativeOnSyncUploadFailed() {
        record("nativeOnSyncUploadFailed");
    }

    @Implementation
    protected static void nativeOnSyncUploadSuc(String saveID) {
        record("nativeOnSyncUploadSuc", saveID);
    }

    @Implementation
    protected static void nativeOnUpdateMatchRankData(int type, List<MatchItemData> rankList) {
        record("nativeOnUpdateMatchRankData", type, rankList);
    }

    @Implementation
    protected static void nativeonGetPlayServicesName(String playServicesName) {
        record("nativeonGetPlayServicesName", playServicesName);
    }

    @Implementation
    protected static void nativeUpdateBannerHeight(int height) {
        record("nativeUpdateBannerHeight", height);
    }
}
