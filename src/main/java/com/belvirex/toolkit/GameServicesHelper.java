package com.belvirex.toolkit;

import android.app.Activity;

import androidx.annotation.NonNull;

import blockpuzzle.new1010.jewelgames.puzzlegames.R;

import com.belvirex.toolkit.model.RankItemData;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PageDirection;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Play Games sign-in and leaderboards. Sign-in results reach the game through FunctionLibrary's
 * onGetPlayServicesName, onAuthenticatedSuc and onAuthenticatedFailed; leaderboard loads answer
 * through onLoadCenteredScores, onLoadMoreScores and onLoadMyScore. leaderBoardKey indexes the
 * leaderboard_ids array, timePeriod is the Play Games time span (0 daily, 1 weekly, 2 all time).
 */
public class GameServicesHelper {
    // The largest page Play Games serves in one load.
    private static final int PAGE_SIZE = 25;
    private volatile boolean m_isAuthenticated = false;
    private volatile String m_playServicesID = null;
    /**
     * The last score page loaded per leaderboard and time span, kept so loadMoreScores can extend
     * it. Loads start on pool threads and answer on the UI thread, so access is synchronized.
     */
    private final Map<String, LeaderboardScoreBuffer> m_scorePages = new HashMap<>();

    /**
     * Checks the sign-in state without a prompt and reports it to the game.
     */
    public void init() {
        Activity activity = FunctionLibrary.getAppActivity();
        if (activity != null) {
            PlayGames.getGamesSignInClient(activity).isAuthenticated()
                    .addOnCompleteListener(task -> onSignInResult(task, true));
        }
    }

    /**
     * Signs in with the prompt and reports the result to the game.
     */
    public void loginGameServicesManual() {
        Activity activity = FunctionLibrary.getAppActivity();
        if (activity != null) {
            PlayGames.getGamesSignInClient(activity).signIn()
                    .addOnCompleteListener(task -> onSignInResult(task, true));
        }
    }

    /**
     * Checks the sign-in state again without telling the game, since the player may have signed
     * out in the Play Games app while the game was in the background.
     */
    public void onResume() {
        Activity activity = FunctionLibrary.getAppActivity();
        if (activity != null) {
            PlayGames.getGamesSignInClient(activity).isAuthenticated()
                    .addOnCompleteListener(task -> onSignInResult(task, false));
        }
    }

    public void onDestroy() {
        synchronized (m_scorePages) {
            for (LeaderboardScoreBuffer page : m_scorePages.values()) {
                page.release();
            }
            m_scorePages.clear();
        }
    }

    public boolean isAuthenticated() {
        return m_isAuthenticated;
    }

    /**
     * The signed-in player's ID, or null while nobody is signed in.
     */
    public String getPlayServicesID() {
        return m_playServicesID;
    }

    /**
     * Only a signed-in player's scores are submitted; the leaderboard keeps the best one.
     */
    public void submitScore(int leaderBoardKey, int score) {
        Activity activity = FunctionLibrary.getAppActivity();
        String leaderboardId = getLeaderboardId(activity, leaderBoardKey);
        if (m_isAuthenticated && leaderboardId != null) {
            PlayGames.getLeaderboardsClient(activity).submitScore(leaderboardId, score);
        }
    }

    /**
     * Answers with the page around the player's own score, or the top page if the player has no
     * score yet. Any failure answers with an empty list.
     */
    public void loadCenteredScores(final int leaderBoardKey, final int timePeriod) {
        Activity activity = FunctionLibrary.getAppActivity();
        String leaderboardId = getLeaderboardId(activity, leaderBoardKey);
        if (leaderboardId == null) {
            FunctionLibrary.onLoadCenteredScores(leaderBoardKey, timePeriod, new ArrayList<RankItemData>());
            return;
        }
        PlayGames.getLeaderboardsClient(activity)
                .loadPlayerCenteredScores(leaderboardId, timePeriod, LeaderboardVariant.COLLECTION_PUBLIC, PAGE_SIZE)
                .addOnCompleteListener(task -> FunctionLibrary.onLoadCenteredScores(leaderBoardKey, timePeriod,
                        keepPage(leaderBoardKey, timePeriod, task, 0)));
    }

    /**
     * Extends the last page loaded for this leaderboard and time span by the next PAGE_SIZE rows
     * (the top page if none was loaded yet). elementIndex is the number of rows the game already
     * holds: the answer carries the rows of the page from that index on, so 0 gives the whole page.
     */
    public void loadMoreScores(final int leaderBoardKey, final int timePeriod, final int elementIndex) {
        Activity activity = FunctionLibrary.getAppActivity();
        String leaderboardId = getLeaderboardId(activity, leaderBoardKey);
        if (leaderboardId == null) {
            FunctionLibrary.onLoadMoreScores(leaderBoardKey, timePeriod, elementIndex, new ArrayList<RankItemData>());
            return;
        }
        LeaderboardsClient leaderboardsClient = PlayGames.getLeaderboardsClient(activity);
        Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> loadTask;
        synchronized (m_scorePages) {
            LeaderboardScoreBuffer page = m_scorePages.get(pageKey(leaderBoardKey, timePeriod));
            if (page != null) {
                loadTask = leaderboardsClient.loadMoreScores(page, PAGE_SIZE, PageDirection.NEXT);
            } else {
                loadTask = leaderboardsClient.loadTopScores(leaderboardId, timePeriod, LeaderboardVariant.COLLECTION_PUBLIC, PAGE_SIZE);
            }
        }
        loadTask.addOnCompleteListener(task -> FunctionLibrary.onLoadMoreScores(leaderBoardKey, timePeriod, elementIndex,
                keepPage(leaderBoardKey, timePeriod, task, elementIndex)));
    }

    /**
     * Answers with the player's own row, or null when the player has no score in that time span
     * or the load failed.
     */
    public void loadMyScore(final int leaderBoardKey, final int timePeriod) {
        Activity activity = FunctionLibrary.getAppActivity();
        String leaderboardId = getLeaderboardId(activity, leaderBoardKey);
        if (leaderboardId == null) {
            FunctionLibrary.onLoadMyScore(leaderBoardKey, timePeriod, null);
            return;
        }
        PlayGames.getLeaderboardsClient(activity)
                .loadCurrentPlayerLeaderboardScore(leaderboardId, timePeriod, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnCompleteListener(task -> {
                    LeaderboardScore score = null;
                    if (task.isSuccessful() && task.getResult() != null) {
                        score = task.getResult().get();
                    }
                    FunctionLibrary.onLoadMyScore(leaderBoardKey, timePeriod, score != null ? toRankItem(score) : null);
                });
    }

    /**
     * Null for a missing activity or a key outside the leaderboard_ids array.
     */
    private String getLeaderboardId(Activity activity, int leaderBoardKey) {
        if (activity == null) {
            return null;
        }
        String[] leaderboardIds = activity.getResources().getStringArray(R.array.leaderboard_ids);
        if (leaderBoardKey < 0 || leaderBoardKey >= leaderboardIds.length) {
            return null;
        }
        return leaderboardIds[leaderBoardKey];
    }

    /**
     * Keeps a loaded page in place of the older one for the same leaderboard and time span, and
     * returns its rows from fromIndex on. A failed load keeps the older page and returns no rows.
     */
    private List<RankItemData> keepPage(int leaderBoardKey, int timePeriod,
                                        @NonNull Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task, int fromIndex) {
        List<RankItemData> rankList = new ArrayList<>();
        if (!task.isSuccessful() || task.getResult() == null || task.getResult().get() == null) {
            return rankList;
        }
        LeaderboardScoreBuffer page = task.getResult().get().getScores();
        for (int i = Math.max(fromIndex, 0); i < page.getCount(); i++) {
            rankList.add(toRankItem(page.get(i)));
        }
        synchronized (m_scorePages) {
            LeaderboardScoreBuffer oldPage = m_scorePages.put(pageKey(leaderBoardKey, timePeriod), page);
            if (oldPage != null && oldPage != page) {
                oldPage.release();
            }
        }
        return rankList;
    }

    /**
     * A failed check or sign-in clears the player. A success reads the player first, so the ID is
     * known before the game hears of it; reading the player can fail too, which counts as signed
     * out.
     */
    private void onSignInResult(@NonNull Task<AuthenticationResult> task, final boolean report) {
        AuthenticationResult result = task.isSuccessful() ? task.getResult() : null;
        Activity activity = FunctionLibrary.getAppActivity();
        if (result == null || !result.isAuthenticated() || activity == null) {
            onSignedOut(report);
            return;
        }
        PlayGames.getPlayersClient(activity).getCurrentPlayer().addOnCompleteListener(playerTask -> {
            Player player = playerTask.isSuccessful() ? playerTask.getResult() : null;
            if (player == null) {
                onSignedOut(report);
                return;
            }
            m_playServicesID = player.getPlayerId();
            m_isAuthenticated = true;
            if (report) {
                FunctionLibrary.onGetPlayServicesName(player.getDisplayName());
                FunctionLibrary.onAuthenticatedSuc();
            }
        });
    }

    private void onSignedOut(boolean report) {
        m_isAuthenticated = false;
        m_playServicesID = null;
        if (report) {
            FunctionLibrary.onAuthenticatedFailed();
        }
    }

    private static String pageKey(int leaderBoardKey, int timePeriod) {
        return leaderBoardKey + "_" + timePeriod;
    }

    private static RankItemData toRankItem(@NonNull LeaderboardScore score) {
        return new RankItemData((int) score.getRank(), score.getScoreHolderDisplayName(), score.getRawScore());
    }
}
