/*
 * Stand-in for the Facebook SDK's AppEventsLogger (ad tracking is not rebuilt here): it records
 * the app ids it is asked to activate.
 */
package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {

	public static final List<String> activatedAppIds = new ArrayList<String>();

	public static void activateApp(Context context, String applicationId) {
		activatedAppIds.add(applicationId);
	}
}
