/*
 * Stand-in for the AppsFlyer SDK (ad tracking is not rebuilt here): it records what it is sent,
 * one line per call.
 */
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppsFlyerLib {

	public static final List<String> sent = new ArrayList<String>();

	public static void setAppsFlyerKey(String key) {
		sent.add("key " + key);
	}

	public static void sendTracking(Context context) {
		sent.add("tracking " + context.getPackageName());
	}

	public static void setCurrencyCode(String currencyCode) {
		sent.add("currency " + currencyCode);
	}

	public static void sendTrackingWithEvent(Context context, String eventName,
			String eventValue) {
		sent.add("event " + eventName + " " + eventValue);
	}
}
