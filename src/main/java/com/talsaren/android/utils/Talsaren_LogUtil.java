/*
 * Info-level logging that always writes, with an overload turning an int into text.
 */
package com.talsaren.android.utils;

import android.util.Log;

public class Talsaren_LogUtil {

	public static void i(String tag, String value) {
		Log.i(tag, value);
	}

	public static void i(String tag, int value) {
		Log.i(tag, String.valueOf(value));
	}
}
