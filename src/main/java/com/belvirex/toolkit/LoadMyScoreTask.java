package com.belvirex.toolkit;

/**
 * Runs FunctionLibrary.loadMyScoreInTask on the shared thread pool, so the leaderboard request
 * leaves the UI thread. execute takes the leaderboard key and time period.
 */
public class LoadMyScoreTask {
    public void execute(final Integer... params) {
        GlobalExecutor.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                FunctionLibrary.loadMyScoreInTask(params[0], params[1]);
            }
        });
    }
}
