// Stand-in for Play Games v2's leaderboards client: a plain leaderboard service kept in memory for
// this process. Each leaderboard keeps the best score per player and time span (daily, weekly, all
// time; here days and weeks run from midnight Pacific time, weeks from Sunday) and ranks the
// current ones highest first, equal scores sharing a rank. Only the public collection exists.
// Submitting needs a signed-in player and works offline (the real client sends it later); loads
// need the network and a signed-in player and fail on a bad ID, span or page size.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps every score in static maps for this process only, so scores vanish on restart and no other
 * device's players ever appear; the real client reads and writes the Play Games service. Each load
 * rebuilds the ranking from these maps, builds a score buffer for the requested window, and
 * remembers that window in a weak map keyed by the buffer so that loadMoreScores can widen it
 * later.
 */
public class LeaderboardsClient {
    private static final ZoneId RESET_ZONE = ZoneId.of("America/Los_Angeles");
    private static final int MAX_RESULTS = 25;
    // leaderboard ID -> player ID -> best entry per time span
    private static final Map<String, Map<String, Entry[]>> sBoards = new HashMap<>();
    // the part of the ranking each page handed out covers, for loadMoreScores
    private static final Map<LeaderboardScoreBuffer, Window> sPages = new WeakHashMap<>();
    private final Context mContext;

    public static class LeaderboardScores {
        private final LeaderboardScoreBuffer mScores;

        LeaderboardScores(LeaderboardScoreBuffer scores) {
            mScores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return mScores;
        }
    }

    private static final class Entry {
        final String playerId;
        final String name;
        final long score;
        final long periodStart;

        Entry(String playerId, String name, long score, long periodStart) {
            this.playerId = playerId;
            this.name = name;
            this.score = score;
            this.periodStart = periodStart;
        }
    }

    private static final class Window {
        final String leaderboardId;
        final int span;
        final int start;
        final int end;

        Window(String leaderboardId, int span, int start, int end) {
            this.leaderboardId = leaderboardId;
            this.span = span;
            this.start = start;
            this.end = end;
        }
    }

    LeaderboardsClient(Activity activity) {
        mContext = activity.getApplicationContext();
    }

    public void submitScore(String leaderboardId, long score) {
        if (leaderboardId == null || leaderboardId.isEmpty() || !GamesSignInClient.isSignedIn(mContext)) {
            return;
        }
        Player player = PlayersClient.localPlayer();
        long now = System.currentTimeMillis();
        synchronized (sBoards) {
            Entry[] best = sBoards.computeIfAbsent(leaderboardId, id -> new HashMap<>())
                    .computeIfAbsent(player.getPlayerId(), id -> new Entry[3]);
            for (int span = 0; span < best.length; span++) {
                long periodStart = periodStart(span, now);
                if (best[span] == null || best[span].periodStart != periodStart || score > best[span].score) {
                    best[span] = new Entry(player.getPlayerId(), player.getDisplayName(), score, periodStart);
                }
            }
        }
    }

    // The page around the player's own entry, or the top page when the player has none.
    public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(final String leaderboardId, final int span,
                                                                         final int leaderboardCollection, final int maxResults) {
        return PlayGames.answerLater(() -> {
            checkRequest(leaderboardId, span, leaderboardCollection, maxResults);
            List<Entry> ranking = ranking(leaderboardId, span);
            int position = indexOfPlayer(ranking);
            int start = position < 0 ? 0
                    : Math.max(0, Math.min(position - maxResults / 2, ranking.size() - maxResults));
            return page(ranking, new Window(leaderboardId, span, start, Math.min(ranking.size(), start + maxResults)));
        });
    }

    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(final String leaderboardId, final int span,
                                                              final int leaderboardCollection, final int maxResults) {
        return PlayGames.answerLater(() -> {
            checkRequest(leaderboardId, span, leaderboardCollection, maxResults);
            List<Entry> ranking = ranking(leaderboardId, span);
            return page(ranking, new Window(leaderboardId, span, 0, Math.min(ranking.size(), maxResults)));
        });
    }

    // The given page grown by up to maxResults entries in pageDirection, as a new page.
    public Task<AnnotatedData<LeaderboardScores>> loadMoreScores(LeaderboardScoreBuffer buffer, final int maxResults,
                                                               final int pageDirection) {
        final Window window;
        synchronized (sPages) {
            window = sPages.get(buffer);
        }
        if (window == null) {
            return Tasks.forException(new IllegalArgumentException("Unknown score buffer"));
        }
        return PlayGames.answerLater(() -> {
            checkRequest(window.leaderboardId, window.span, LeaderboardVariant.COLLECTION_PUBLIC, maxResults);
            List<Entry> ranking = ranking(window.leaderboardId, window.span);
            int start = Math.min(window.start, ranking.size());
            int end = Math.min(window.end, ranking.size());
            if (pageDirection == PageDirection.NEXT) {
                end = Math.min(ranking.size(), end + maxResults);
            } else {
                start = Math.max(0, start - maxResults);
            }
            return page(ranking, new Window(window.leaderboardId, window.span, start, end));
        });
    }

    // Null data when the player has no score in the span.
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(final String leaderboardId, final int span,
                                                                                 final int leaderboardCollection) {
        return PlayGames.answerLater(() -> {
            checkRequest(leaderboardId, span, leaderboardCollection, 1);
            List<Entry> ranking = ranking(leaderboardId, span);
            int position = indexOfPlayer(ranking);
            return new AnnotatedData<>(position < 0 ? null : score(ranking, position));
        });
    }

    private void checkRequest(String leaderboardId, int span, int leaderboardCollection, int maxResults) throws Exception {
        PlayGames.checkSignedIn(mContext);
        if (leaderboardId == null || leaderboardId.isEmpty()) {
            throw new IllegalArgumentException("Leaderboard ID is empty");
        }
        if (span < LeaderboardVariant.TIME_SPAN_DAILY || span > LeaderboardVariant.TIME_SPAN_ALL_TIME) {
            throw new IllegalArgumentException("Unknown time span " + span);
        }
        // The real client also accepts the friends collection; this stub rejects every collection
        // except the public one.
        if (leaderboardCollection != LeaderboardVariant.COLLECTION_PUBLIC) {
            throw new IllegalArgumentException("Unknown collection " + leaderboardCollection);
        }
        if (maxResults < 1 || maxResults > MAX_RESULTS) {
            throw new IllegalArgumentException("maxResults must be 1.." + MAX_RESULTS);
        }
    }

    // Entries of the span's current period, best first; equal scores keep no particular order.
    private static List<Entry> ranking(String leaderboardId, int span) {
        long periodStart = periodStart(span, System.currentTimeMillis());
        List<Entry> ranking = new ArrayList<>();
        synchronized (sBoards) {
            Map<String, Entry[]> board = sBoards.get(leaderboardId);
            if (board != null) {
                for (Entry[] best : board.values()) {
                    if (best[span] != null && best[span].periodStart == periodStart) {
                        ranking.add(best[span]);
                    }
                }
            }
        }
        ranking.sort((a, b) -> Long.compare(b.score, a.score));
        return ranking;
    }

    private static int indexOfPlayer(List<Entry> ranking) {
        String playerId = PlayersClient.localPlayer().getPlayerId();
        for (int i = 0; i < ranking.size(); i++) {
            if (ranking.get(i).playerId.equals(playerId)) {
                return i;
            }
        }
        return -1;
    }

    // Rank 1 plus the number of strictly higher scores.
    private static LeaderboardScore score(List<Entry> ranking, int position) {
        Entry entry = ranking.get(position);
        int rank = position;
        while (rank > 0 && ranking.get(rank - 1).score == entry.score) {
            rank--;
        }
        return new LeaderboardScore(rank + 1, entry.score, entry.name);
    }

    private static AnnotatedData<LeaderboardScores> page(List<Entry> ranking, Window window) {
        List<LeaderboardScore> scores = new ArrayList<>();
        for (int i = window.start; i < window.end; i++) {
            scores.add(score(ranking, i));
        }
        LeaderboardScoreBuffer buffer = new LeaderboardScoreBuffer(scores);
        synchronized (sPages) {
            sPages.put(buffer, window);
        }
        return new AnnotatedData<>(new LeaderboardScores(buffer));
    }

    private static long periodStart(int span, long now) {
        if (span == LeaderboardVariant.TIME_SPAN_ALL_TIME) {
            return 0;
        }
        LocalDate day = Instant.ofEpochMilli(now).atZone(RESET_ZONE).toLocalDate();
        if (span == LeaderboardVariant.TIME_SPAN_WEEKLY) {
            day = day.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        }
        return day.atStartOfDay(RESET_ZONE).toInstant().toEpochMilli();
    }
}
