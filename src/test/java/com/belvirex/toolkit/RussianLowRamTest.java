/*
 * Starts AppActivity three times with forced total memory and locale and checks
 * FunctionLibrary.isLowRam after each.
 */
package com.belvirex.toolkit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * isLowRam is set once and never cleared, so the cases run in one test, in an order that lets
 * each of them fail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru-rRU")
public class RussianLowRamTest {
	@Test
	public void lowRamIsSetOnlyInRussiaAtMost3072MiB() {
		// One MiB above the limit, checked while the flag is still clear.
		startWithMemory(3073);
		assertTrue(FunctionLibrary.isRussian());
		assertFalse(FunctionLibrary.isLowRam());

		RuntimeEnvironment.setQualifiers("en-rUS");
		// Low memory outside Russia must leave it clear.
		startWithMemory(1024);
		assertFalse(FunctionLibrary.isLowRam());

		RuntimeEnvironment.setQualifiers("ru-rRU");
		// Exactly 3072 MiB is at the limit, so the flag is set.
		startWithMemory(3072);
		assertTrue(FunctionLibrary.isLowRam());
	}

	private static void startWithMemory(long mebibytes) {
		ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// MiB to bytes: 3072 gives 3221225472.
		info.totalMem = mebibytes * 1024 * 1024;
		shadowOf(manager).setMemoryInfo(info);
		// The platform low-RAM flag stays false, so only total memory and locale differ between
		// runs.
		shadowOf(manager).setIsLowRamDevice(false);
		Robolectric.buildActivity(AppActivity.class).setup();
	}
}
