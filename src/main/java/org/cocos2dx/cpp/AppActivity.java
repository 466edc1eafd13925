/*
 * Starts the game's Java side when the activity is created, and passes each later lifecycle step
 * and activity result on to FunctionLibrary. onCreate registers the activity, memory monitoring
 * and analytics, runs FunctionLibrary.init, and then queues InitializeTask on the thread pool so
 * that the task's work leaves the UI thread.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;

import com.belvirex.toolkit.CurrentActivity;
import com.belvirex.toolkit.FirebaseAnalyticsManager;
import com.belvirex.toolkit.FunctionLibrary;
import com.belvirex.toolkit.GlobalExecutor;
import com.belvirex.toolkit.InitializeTask;
import com.belvirex.toolkit.MemoryMonitor;
import com.belvirex.toolkit.RussianAdHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity. Its lifecycle starts the Java side and forwards to FunctionLibrary.
 */
public class AppActivity extends Cocos2dxActivity {
	// Created by FunctionLibrary.initializeAD in the Russian locale, dropped by onDestroy.
	public RussianAdHelper russianAdHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CurrentActivity.set(this);
		MemoryMonitor.register(this);
		FirebaseAnalyticsManager.getInstance().initialize(this);
		FunctionLibrary.init(this);
		// The tests wait after setup until PlayGamesSdk.isInitialized is true, which this queued
		// task brings about off the UI thread.
		GlobalExecutor.runOnThreadPool(new InitializeTask(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		FunctionLibrary.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		FunctionLibrary.onPause();
	}

	@Override
	protected void onDestroy() {
		// The library is told before super.onDestroy runs. The tests show that afterwards
		// getAppActivity and the IAP and game-services helpers are all null.
		FunctionLibrary.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FunctionLibrary.onActivityResult(requestCode, resultCode, data);
	}
}
