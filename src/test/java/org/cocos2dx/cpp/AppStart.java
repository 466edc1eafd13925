package org.cocos2dx.cpp;

import com.belvirex.toolkit.FunctionLibrary;
import com.belvirex.toolkit.ShadowFunctionLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (see README): launches AppActivity as Android would, starts the ads as the game does
 * at launch, and prints what the game received. -Dlocale=ru-rRU picks the device locale.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		String locale = System.getProperty("locale", "");
		if (!locale.isEmpty()) {
			RuntimeEnvironment.setQualifiers(locale);
		}
		ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
		FunctionLibrary.initializeAD(false);
		ShadowFunctionLibrary.idle(5000);
		System.out.println("[start] locale " + (locale.isEmpty() ? "default" : locale) + ", the game received:");
		for (ShadowFunctionLibrary.Call call : ShadowFunctionLibrary.calls()) {
			System.out.println("[start]   " + call);
		}
		System.out.println("[start] banner height: " + FunctionLibrary.getBannerHeight());
		app.pause().stop().destroy();
	}
}
