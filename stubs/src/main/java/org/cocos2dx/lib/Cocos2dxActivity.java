// Stand-in for the cocos2d-x engine's activity: the engine itself (renderer, native game) is not
// rebuilt. runOnGLThread runs tasks in order on one thread named GLThread, as the engine's GL
// thread does.
package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    public void runOnGLThread(final Runnable runnable) {
        GL_THREAD.execute(runnable);
    }
}
