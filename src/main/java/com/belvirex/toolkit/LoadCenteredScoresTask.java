package com.belvirex.toolkit;

/**
 * Runs FunctionLibrary.loadCenteredScoresInTask on the shared thread pool, so the leaderboard request
 * leaves the UI thread. execute takes the leaderboard key and time period.
 */
public class LoadCenteredScoresTask {
    public void execute(final Integer... params) {
        GlobalExecutor.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                FunctionLibrary.loadCenteredScoresInTask(params[0], params[1]);
            }
        });
    }
}
