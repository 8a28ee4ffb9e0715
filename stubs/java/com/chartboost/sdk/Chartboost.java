/*
 * Stand-in for the Chartboost SDK (ads are not rebuilt here): it records the app id, signature
 * and delegate it is started with.
 */
package com.chartboost.sdk;

import android.content.Context;

public class Chartboost {

	private static final Chartboost shared = new Chartboost();

	public String appId;
	public String appSignature;
	public ChartboostDelegate delegate;
	public boolean sessionStarted;

	public static Chartboost sharedChartboost() {
		return shared;
	}

	public void onCreate(Context context, String appId, String appSignature,
			ChartboostDelegate delegate) {
		this.appId = appId;
		this.appSignature = appSignature;
		this.delegate = delegate;
	}

	public void startSession() {
		sessionStarted = true;
	}
}
