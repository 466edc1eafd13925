// Stand-in for the cocos2d-x engine's helper: the engine keeps the game's values in the
// "Cocos2dxPrefsFile" preferences, which this reads.
package org.cocos2dx.lib;

import android.app.Application;
import android.content.Context;

import com.belvirex.toolkit.CurrentActivity;

public class Cocos2dxHelper {
    public static boolean getBoolForKey(String key, boolean defaultValue) {
        Application app = CurrentActivity.getApplication();
        if (app == null) {
            return defaultValue;
        }
        return app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }
}
