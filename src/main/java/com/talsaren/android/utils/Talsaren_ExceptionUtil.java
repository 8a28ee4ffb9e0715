/*
 * Logs any exception with its stack trace under tag TalsaRen.
 */
package com.talsaren.android.utils;

import android.util.Log;

public class Talsaren_ExceptionUtil {

	public static void handle(Exception e) {
		Log.e("TalsaRen", "exception", e);
	}
}
