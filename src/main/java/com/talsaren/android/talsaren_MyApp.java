/*
 * Stores the running Application in a static field so getContext can return it anywhere; it
 * returns null before onCreate runs.
 */
package com.talsaren.android;

import android.app.Application;

public class talsaren_MyApp extends Application {

	private static talsaren_MyApp instance;

	public static talsaren_MyApp getContext() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;
	}

}
