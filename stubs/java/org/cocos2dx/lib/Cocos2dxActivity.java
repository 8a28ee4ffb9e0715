/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here): it keeps the
 * running activity in singleAcitivy and runs GL-thread work on one thread standing in for the
 * renderer's GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {

	public static Context singleAcitivy;

	private static final ExecutorService glThread = Executors
			.newSingleThreadExecutor();

	/**
	 * Creates no GL view, unlike the engine's activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		singleAcitivy = this;
	}

	public void runOnGLThread(Runnable runnable) {
		glThread.execute(runnable);
	}
}
