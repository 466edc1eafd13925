package com.belvirex.toolkit;

/**
 * Runs FunctionLibrary.loadMoreScoresInTask on the shared thread pool, so the leaderboard request
 * leaves the UI thread. execute takes the leaderboard key, time period and element index.
 */
public class LoadMoreScoresTask {
    public void execute(final Integer... params) {
        GlobalExecutor.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                FunctionLibrary.loadMoreScoresInTask(params[0], params[1], params[2]);
            }
        });
    }
}
