package com.evrerio.utility;

import android.util.Log;

import com.evrerio.ats.AppConfig;

/**
 * The ATS SDK's log: quiet unless AppConfig.DEBUG.
 */
public class VPLog {

	public static void i(String tag, String msg) {
		// The caller has already built msg, even when nothing is logged.
		if (AppConfig.DEBUG) {
			Log.i(tag, msg);
		}
	}
}
